package com.ralrarix.android.VientianeSpace.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/** Route guidance to a task's place in a map app on the device. */
public class NavigationUtils {

    public static void navigation(Activity activity, String lat, String lng) {
        // lat and lng go into the URI as they are, with no parsing or range check.
        if (lat == null || lat.isEmpty() || lng == null || lng.isEmpty()) {
            Toast.makeText(activity, "暂无位置信息", Toast.LENGTH_SHORT).show();
            return;
        }
        // The app's coordinates come from Baidu location (bd09ll), so Baidu Map is asked first.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?destination="
                + lat + "," + lng + "&coord_type=bd09ll&mode=driving"));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng));
        }
        // Even geo: may have no handler, which ends in the toast below.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "请先安装地图应用", Toast.LENGTH_SHORT).show();
        }
    }
}

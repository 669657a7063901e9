package com.ralrarix.android.VientianeSpace.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/** Storage permission for the update download. */
public class PermissionUtil {
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** True when already granted; otherwise asks for it under requestCode and answers false. */
    public static boolean getExternalStoragePermissions(Activity activity, int requestCode) {
        // One missing permission is enough to ask for both again; the answer comes back to the
        // activity under requestCode.
        for (String p : STORAGE) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, STORAGE, requestCode);
                return false;
            }
        }
        return true;
    }
}

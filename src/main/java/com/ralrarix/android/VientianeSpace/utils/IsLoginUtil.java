package com.ralrarix.android.VientianeSpace.utils;

import android.app.Activity;
import android.content.Intent;

import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.LoginActivity;

/** Whether a user is stored; if not, the login screen opens. */
public class IsLoginUtil {

    public static boolean isLogined(Activity activity) {
        if (PreferencesUtil.getInstatnce(activity).getUser() != null) {
            return true;
        }
        // A false answer means the login screen has already been opened, titled by the extra.
        activity.startActivity(new Intent(activity, LoginActivity.class).putExtra("activityTitle", "登录"));
        return false;
    }
}

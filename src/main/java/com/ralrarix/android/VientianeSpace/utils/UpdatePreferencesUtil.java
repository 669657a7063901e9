package com.ralrarix.android.VientianeSpace.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The "update" flag HttpHelper sets when the optional-update dialog is cancelled. */
public class UpdatePreferencesUtil {
    private static final String KEY_IS_UPDATE = "is_update";
    private final SharedPreferences sp;

    private UpdatePreferencesUtil(Context context) {
        // A separate file from PreferencesUtil, so logging out leaves this flag alone.
        sp = context.getApplicationContext().getSharedPreferences("vientianespace_update", Context.MODE_PRIVATE);
    }

    /** Not cached: the Context keeps the SharedPreferences, so each call sees the current app. */
    public static UpdatePreferencesUtil getInstatnce(Context context) {
        return new UpdatePreferencesUtil(context);
    }

    public boolean getIsUpdate() {
        return sp.getBoolean(KEY_IS_UPDATE, false);
    }

    /**
     * Only ever set to true; nothing here clears it.
     */
    public void saveIsUpdate() {
        sp.edit().putBoolean(KEY_IS_UPDATE, true).commit();
    }
}

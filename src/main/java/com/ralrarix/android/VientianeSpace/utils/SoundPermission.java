/*
 * Checks RECORD_AUDIO against the application instance, so callers need no Activity; it only
 * reports the grant and never requests it.
 */
package com.ralrarix.android.VientianeSpace.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.ralrarix.android.VientianeSpace.MyApplication;

/** Whether the app may record audio (voice messages). */
public class SoundPermission {

    public static boolean hasRecordPermission() {
        return ContextCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }
}

package com.ralrarix.android.VientianeSpace.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

/** Calls a number: straight away when CALL_PHONE is granted, else the dialer opens with it filled in. */
public class PhoneUtils {

    public static void call(String number, Activity activity) {
        boolean canCall = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
        // ACTION_CALL dials without the user confirming and needs CALL_PHONE; ACTION_DIAL needs no
        // permission.
        activity.startActivity(new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
                Uri.parse("tel:" + number)));
    }
}

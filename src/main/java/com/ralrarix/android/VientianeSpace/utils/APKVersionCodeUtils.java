/*
 * Reads the version name and version code of the running app from its own PackageInfo, looked up
 * by package name with no extra flags.
 */
package com.ralrarix.android.VientianeSpace.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** The installed app's version, from the package manager. */
public class APKVersionCodeUtils {

    public static String getVerName(Context context) {
        return packageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    /**
     * Both getters share this lookup, so a failed lookup surfaces as an unchecked
     * IllegalStateException rather than a checked exception.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // our own package is always installed
            throw new IllegalStateException(e);
        }
    }
}

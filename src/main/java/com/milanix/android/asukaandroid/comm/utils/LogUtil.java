/*
 * Thin wrappers that log at error, info and debug level under the "milanix" tag.
 */
package com.milanix.android.asukaandroid.comm.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "milanix";

    private LogUtil() {
    }

    // String.valueOf: callers pass values that may be null, which android.util.Log rejects.
    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * Also logs the stack trace of tr.
     */
    public static void d(String msg, Throwable tr) {
        Log.d(TAG, String.valueOf(msg), tr);
    }
}

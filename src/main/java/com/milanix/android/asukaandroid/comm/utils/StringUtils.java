/*
 * True for null or a zero-length string; a string of spaces is not empty.
 */
package com.milanix.android.asukaandroid.comm.utils;

public class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}

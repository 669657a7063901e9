/*
 * Reports connectivity from the active NetworkInfo: isNetworkConnected gives a yes or no using the
 * application instance, and getNetType maps Wi-Fi, mobile generations or no connection to short
 * labels. Both go through activeNetwork, which treats a missing ConnectivityManager like no
 * network.
 */
package com.ralrarix.android.VientianeSpace.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ralrarix.android.VientianeSpace.MyApplication;

/** Network state, read through the application context. */
public class SystemUtil {

    public static boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork(MyApplication.getInstance());
        return info != null && info.isConnected();
    }

    /** "WIFI", "2G", "3G", "4G", "5G", "MOBILE" or "NONE", for the feedback device line. */
    public static String getNetType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is still connecting counts as NONE, the same as having no
        // network at all.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Any connection that is neither Wi-Fi nor mobile also reports MOBILE, without its subtype
        // being examined.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "MOBILE";
        }
        // The subtype picks the generation, for example NETWORK_TYPE_LTE gives 4G; an unknown or
        // unlisted subtype falls to the default, MOBILE.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "MOBILE";
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        // The application context is used whatever the caller passes, so the service lookup does
        // not hold on to an Activity.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}

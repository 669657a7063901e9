// Stand-in for ChatKit's LCIMLogUtils.
package cn.leancloud.chatkit.utils;

import android.util.Log;

public class LCIMLogUtils {
    public static void logException(Throwable t) {
        Log.e("LCIM", t.getMessage(), t);
    }
}

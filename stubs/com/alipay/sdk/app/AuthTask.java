// Stand-in for Alipay's AuthTask: answers cancelled (6001) unless a test has set the next auth code with setNextAuthCode.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class AuthTask {
    private static final AtomicReference<String> NEXT = new AtomicReference<>();

    public AuthTask(Activity activity) {
    }

    /** The next authV2 call (only that one) authorizes with this auth code. */
    public static void setNextAuthCode(String authCode) {
        NEXT.set(authCode);
    }

    /**
     * Returns at once; Alipay's authV2 blocks until the user answers.
     */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        String code = NEXT.getAndSet(null);
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", code == null ? "6001" : "9000");
        map.put("result", code == null ? "" : "success=\"true\"&result_code=\"200\"&auth_code=\"" + code + "\"");
        map.put("memo", code == null ? "用户取消" : "");
        return map;
    }
}

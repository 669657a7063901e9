// Stand-in for Alipay's PayTask: answers unpaid (6001) unless a test has set the next answer with setNextAnswer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class PayTask {
    private static final AtomicReference<String[]> NEXT = new AtomicReference<>();

    public PayTask(Activity activity) {
    }

    /** The next payV2 call (only that one) answers this resultStatus and result. */
    public static void setNextAnswer(String resultStatus, String result) {
        NEXT.set(new String[]{resultStatus, result});
    }

    /**
     * Returns at once; Alipay's payV2 blocks until the user answers.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String[] answer = NEXT.getAndSet(null);
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", answer == null ? "6001" : answer[0]);
        map.put("result", answer == null ? "" : answer[1]);
        map.put("memo", answer == null ? "用户取消" : "");
        return map;
    }
}

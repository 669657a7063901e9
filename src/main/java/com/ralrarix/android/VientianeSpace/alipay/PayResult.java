/*
 * Copies the two entries of the payment result map into fields; it does no parsing.
 */
package com.ralrarix.android.VientianeSpace.alipay;

import java.util.Map;

/** The map PayTask.payV2 answers: resultStatus ("9000" = paid) and result (JSON text). */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves both getters returning null.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}

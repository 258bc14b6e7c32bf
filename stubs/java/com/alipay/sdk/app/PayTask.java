/* Stand-in for the Alipay SDK's PayTask: no Alipay here, so a payment answers unpaid (resultStatus "6001",
   cancelled) unless a test's own call sets another status. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Cancelled by the user (or nothing to pay with). */
    public static final String STATUS_CANCELLED = "6001";

    private static volatile String resultStatus = STATUS_CANCELLED;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For a test's own use only: the resultStatus that payV2 answers (null puts back "6001"). */
    public static void setResultStatusForTest(String status) {
        resultStatus = status == null ? STATUS_CANCELLED : status;
    }

    /** @return "resultStatus", "result" and "memo" of the payment */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = resultStatus;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", STATUS_CANCELLED.equals(status) ? "用户取消" : "");
        return result;
    }
}

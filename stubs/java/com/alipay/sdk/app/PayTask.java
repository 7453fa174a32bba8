/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), which can't be had here: no Alipay app
 * or service exists. payV2 answers as the SDK does, with a map holding resultStatus, result and
 * memo. The answer is "unpaid" (resultStatus 6001, cancelled by the user) unless a test has called
 * setAnswer with another status (9000 paid, 4000 failed).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String answer = "6001";

    /** For tests only: the resultStatus that the next payments answer. */
    public static void setAnswer(String resultStatus) {
        answer = resultStatus;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Answers at once and ignores isShowPayLoading, where the SDK opens its pay screen and waits
     * for the user.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", answer);
        result.put("result", "9000".equals(answer) ? orderInfo : "");
        result.put("memo", "9000".equals(answer) ? "" : "用户取消");
        return result;
    }
}

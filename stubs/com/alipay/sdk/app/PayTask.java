package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * A plain stand-in for Alipay's PayTask (a billing service that is not rebuilt). It always answers unpaid:
 * resultStatus 4000 (order payment failed); only test code may set {@link #paid}, then it answers 9000.
 */
public class PayTask {
    /** Set by tests only: the next answers report a payment as done. */
    public static boolean paid = false;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "4000");
        result.put("memo", paid ? "" : "stand-in: no Alipay payment here");
        result.put("result", paid ? orderInfo : "");
        return result;
    }

    public String pay(String orderInfo, boolean showLoading) {
        Map<String, String> r = payV2(orderInfo, showLoading);
        return "resultStatus={" + r.get("resultStatus") + "};memo={" + r.get("memo") + "};result={" + r.get("result") + "}";
    }
}

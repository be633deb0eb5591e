/*
 * Stand-in for the Alipay SDK's payment task (a payment service, not served): no payment can be
 * made on this machine, so every order comes back unpaid, as when the user leaves the cashier
 * (resultStatus 6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** The raw result of paying orderInfo: "resultStatus={..};memo={..};result={..}". */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}

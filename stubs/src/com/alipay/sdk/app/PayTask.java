/*
 * Stand-in for the Alipay payment SDK (a billing service that is not rebuilt here).
 * It ALWAYS answers unpaid: every pay() call returns resultStatus={6001}.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocks like the real SDK would, then answers "not paid". */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={stand-in: payment not made};result={}";
    }
}

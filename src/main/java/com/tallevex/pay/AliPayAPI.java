/*
 * The Alipay implementation of BasePayAPI. doPay runs the blocking PayTask on a new thread and
 * reads resultStatus and memo out of the returned string. It reports them through notifyResult,
 * which moves the result to the main thread.
 */
package com.tallevex.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付
 * <br/>
 * PayTask.pay会阻塞直到支付结束，所以在子线程调用。结果形如
 * resultStatus={9000};memo={...};result={...}，9000表示支付成功。
 */
public class AliPayAPI extends BasePayAPI {

    /** 支付宝的支付成功状态 */
    private static final String STATUS_SUCCESS = "9000";

    @Override
    public void doPay(final String orderInfo, final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask task = new PayTask(activity);
                String result = task.pay(orderInfo, true);
                String status = getValue(result, "resultStatus");
                String memo = getValue(result, "memo");
                if (STATUS_SUCCESS.equals(status)) {
                    notifyResult(0, memo);
                } else {
                    // A status other than success is passed on as its number, for example "4000"
                    // becomes 4000. A missing or non-numeric status becomes -1.
                    int code;
                    try {
                        code = Integer.parseInt(status);
                    } catch (NumberFormatException e) {
                        code = -1;
                    }
                    notifyResult(code, memo);
                }
            }
        }).start();
    }

    /**
     * 从key={value};key={value}形式的结果中取出key的值，没有时返回null
     */
    private static String getValue(String result, String key) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        for (String item : result.split(";")) {
            if (item.startsWith(key + "={") && item.endsWith("}")) {
                // The value starts after the key, '=' and '{', and drops the final '}'. Example:
                // for key "memo" and item "memo={ok}", substring(6, 8) gives "ok".
                return item.substring(key.length() + 2, item.length() - 1);
            }
        }
        return null;
    }
}

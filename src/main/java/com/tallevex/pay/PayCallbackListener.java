/*
 * The callback through which BasePayAPI delivers each PayApiResult.
 */
package com.tallevex.pay;

/**
 * 支付结果回调，在主线程调用
 */
public interface PayCallbackListener {
    void callback(PayApiResult ret);
}

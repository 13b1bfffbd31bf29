/*
 * The base for the payment SDK wrappers. Subclasses implement doPay and report the outcome through
 * notifyResult. notifyResult posts it to the main thread and hands it, as a PayApiResult, to the
 * single registered PayCallbackListener.
 */
package com.tallevex.pay;

import android.app.Activity;

import com.tallevex.util.MainThreadHandlerUtil;

/**
 * 支付接口基类：把服务器下发的订单信息交给支付SDK，并在主线程回报SDK的结果
 */
public abstract class BasePayAPI {

    private PayCallbackListener mListener;

    public void setCallBackListener(PayCallbackListener listener) {
        mListener = listener;
    }

    /**
     * 发起支付
     * @param orderInfo 服务器下发的订单信息（支付开始接口的exp字段）
     * @param activity 当前界面
     */
    public abstract void doPay(String orderInfo, Activity activity);

    /**
     * 在主线程回报支付结果
     */
    protected void notifyResult(final int resultCode, final String resultMsg) {
        MainThreadHandlerUtil.getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the posted task runs, not when notifyResult is called.
                // A listener set or cleared in between decides who gets the result.
                if (mListener != null) {
                    mListener.callback(new PayApiResult(resultCode, resultMsg));
                }
            }
        });
    }
}

package com.tallevex.http.api;

import android.content.Context;

import com.tallevex.http.HostManager;
import com.tallevex.http.HttpUtil;
import com.tallevex.http.ResponseHandler;

/**
 * 支付相关接口
 */
public class PayApi {
    /**
     * 微信下单
     *
     * @param context
     * @param orderNo         订单号
     * @param responseHandler
     */
    public static void wxPayStart(Context context, String orderNo, ResponseHandler responseHandler) {
        // orderNo is appended to the path without encoding, so it must hold only URL-safe
        // characters.
        String url = HostManager.getHost() + "/pay/wxPayStart/" + orderNo;
        HttpUtil.getInstance().get(context, url, null, responseHandler);
    }

    /**查询微信支付结果
     * @param context
     * @param orderNo         订单号
     * @param responseHandler
     */
    public static void wxPayResultQuery(Context context, String orderNo, ResponseHandler responseHandler) {
        // Same path rule as wxPayStart; the query uses the same orderNo.
        String url = HostManager.getHost() + "/pay/wxPayResultQuery/" + orderNo;
        HttpUtil.getInstance().get(context, url, null, responseHandler);
    }



    /**
     * 支付宝下单
     *
     * @param context
     * @param orderNo         订单号
     * @param responseHandler
     */
    public static void aliPayStart(Context context, String orderNo, ResponseHandler responseHandler) {
        // orderNo is appended to the path without encoding, so it must hold only URL-safe
        // characters.
        String url = HostManager.getHost() + "/pay/aliPayStart/" + orderNo;
        HttpUtil.getInstance().get(context, url, null, responseHandler);
    }

    /**查询支付宝支付结果
     * @param context
     * @param orderNo         订单号
     * @param responseHandler
     */
    public static void aliPayResultQuery(Context context, String orderNo, ResponseHandler responseHandler) {
        // Same path rule as aliPayStart.
        String url = HostManager.getHost() + "/pay/aliPayResultQuery/" + orderNo;
        HttpUtil.getInstance().get(context, url, null, responseHandler);
    }

}

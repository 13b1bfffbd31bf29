/*
 * Stand-in for the WeChat open SDK (a billing service that is not rebuilt here).
 * Part of the payment stand-in that ALWAYS answers unpaid.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Sends the request; the answer goes to the handler. */
    boolean sendReq(PayReq req, IWXAPIEventHandler handler);
}

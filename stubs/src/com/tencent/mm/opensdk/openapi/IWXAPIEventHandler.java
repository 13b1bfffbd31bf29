/*
 * Stand-in for the WeChat open SDK (a billing service that is not rebuilt here).
 * Part of the payment stand-in that ALWAYS answers unpaid.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}

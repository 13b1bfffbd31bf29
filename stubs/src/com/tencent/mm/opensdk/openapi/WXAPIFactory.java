/*
 * Stand-in for the WeChat open SDK (a billing service that is not rebuilt here).
 * It ALWAYS answers unpaid: sendReq replies with errCode ERR_COMM (-1).
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(PayReq req, IWXAPIEventHandler handler) {
                BaseResp resp = new BaseResp();
                resp.errCode = BaseResp.ErrCode.ERR_COMM;
                resp.errStr = "stand-in: payment not made";
                handler.onResp(resp);
                return true;
            }
        };
    }
}

/*
 * The WeChat Pay implementation of BasePayAPI. doPay parses the server's order string into a map,
 * copies seven of its keys into a PayReq, registers the app id and sends the request. The handler
 * passed with the request reports WeChat's errCode and errStr through notifyResult. If sendReq
 * returns false, a communication error is reported at once instead.
 */
package com.tallevex.pay;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付
 * <br/>
 * 订单信息为服务器下发的key=value&amp;key=value串，取其中的appid、partnerid、prepayid、noncestr、
 * timestamp、package、sign组成支付请求。微信返回errCode，0表示支付成功。
 */
public class WXPayAPI extends BasePayAPI {

    @Override
    public void doPay(String orderInfo, Activity activity) {
        Map<String, String> params = parse(orderInfo);
        PayReq req = new PayReq();
        // A missing key leaves the matching PayReq field null. No field is checked before the
        // request is sent.
        req.appId = params.get("appid");
        req.partnerId = params.get("partnerid");
        req.prepayId = params.get("prepayid");
        req.nonceStr = params.get("noncestr");
        req.timeStamp = params.get("timestamp");
        req.packageValue = params.get("package");
        req.sign = params.get("sign");

        IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId);
        api.registerApp(req.appId);
        boolean sent = api.sendReq(req, new IWXAPIEventHandler() {
            @Override
            public void onResp(BaseResp resp) {
                notifyResult(resp.errCode, resp.errStr);
            }
        });
        // Covers a request that could not be handed to WeChat at all, so the caller still gets a
        // result.
        if (!sent) {
            notifyResult(BaseResp.ErrCode.ERR_COMM, "无法调起微信支付");
        }
    }

    /**
     * 解析key=value&amp;key=value串（值为URL编码）
     */
    private static Map<String, String> parse(String orderInfo) {
        Map<String, String> params = new HashMap<>();
        if (orderInfo == null) {
            return params;
        }
        for (String pair : orderInfo.split("&")) {
            int index = pair.indexOf('=');
            // index > 0 skips pairs with no '=' or with an empty key. The pair is split at the
            // first '=', so "sign=a%3Db" decodes to sign mapped to "a=b". A later duplicate key
            // overwrites an earlier one.
            if (index > 0) {
                try {
                    params.put(pair.substring(0, index), URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    params.put(pair.substring(0, index), pair.substring(index + 1));
                }
            }
        }
        return params;
    }
}

/*
 * Stand-in for the WeChat open SDK (a billing service that is not rebuilt here).
 * Part of the payment stand-in that ALWAYS answers unpaid.
 */
package com.tencent.mm.opensdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}

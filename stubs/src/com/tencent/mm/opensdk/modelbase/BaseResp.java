/*
 * Stand-in for the WeChat open SDK (a billing service that is not rebuilt here).
 * Part of the payment stand-in that ALWAYS answers unpaid.
 */
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {

    public interface ErrCode {
        int ERR_COMM = -1;
    }

    public int errCode;
    public String errStr;
}

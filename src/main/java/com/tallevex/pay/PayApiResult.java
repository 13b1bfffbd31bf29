/*
 * A plain holder for one payment SDK outcome, built by BasePayAPI.notifyResult.
 */
package com.tallevex.pay;

/**
 * 支付SDK的结果
 */
public class PayApiResult {

    /** 0表示SDK报告已支付，其他值为SDK的错误码 */
    public int resultCode;
    /** SDK给出的说明 */
    public String resultMsg;

    public PayApiResult(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }
}

/*
 * Order result with its order number, payment amount and points.
 */
package com.tallevex.http.bean;

public class BuyBean {
    // 订单号
    public String orderNo;

    public float totalprice; //订单付款金额
    public int totalscore; //订单付款积分
}

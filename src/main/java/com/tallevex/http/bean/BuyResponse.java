/*
 * Response envelope whose data holds one BuyBean.
 */
package com.tallevex.http.bean;

public class BuyResponse extends BaseResponse {
    public BuyBean data;
}

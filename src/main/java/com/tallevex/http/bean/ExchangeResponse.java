/*
 * Response envelope whose data holds Exchanges, a count plus an ExchangeBean list.
 */
package com.tallevex.http.bean;

public class ExchangeResponse extends BaseResponse {
    public Exchanges data;
}

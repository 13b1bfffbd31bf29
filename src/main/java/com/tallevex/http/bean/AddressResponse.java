/*
 * Response envelope whose data holds one AddressBean.
 */
package com.tallevex.http.bean;

public class AddressResponse extends BaseResponse {
    public AddressBean data;
}

/*
 * Response envelope whose data holds one ProductDetailBean.
 */
package com.tallevex.http.bean;

public class ProductDetailResponse extends BaseResponse {
    public ProductDetailBean data;
}

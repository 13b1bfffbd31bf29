/*
 * Response envelope whose data holds one ProductListBean.
 */
package com.tallevex.http.bean;

public class ProductListResponse extends BaseResponse{
    public ProductListBean data;
}

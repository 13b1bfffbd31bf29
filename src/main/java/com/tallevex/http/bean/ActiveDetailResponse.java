/*
 * Response envelope whose data holds a single ActiveBean.
 */
package com.tallevex.http.bean;

public class ActiveDetailResponse extends BaseResponse {
    public ActiveBean data;
}

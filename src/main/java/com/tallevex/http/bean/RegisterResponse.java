/*
 * Response envelope whose data holds one UserInfoBean.
 */
package com.tallevex.http.bean;

public class RegisterResponse extends BaseResponse {
    public UserInfoBean data;
}

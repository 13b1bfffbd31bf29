/*
 * Response envelope whose data holds one InviteCodeBean.
 */
package com.tallevex.http.bean;

public class InviteCodeResponse extends BaseResponse {
    public InviteCodeBean data;
}

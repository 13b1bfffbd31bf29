/*
 * Response envelope whose data holds one FriendRunDataBean.
 */
package com.tallevex.http.bean;

public class FriendRunDataResponse extends BaseResponse {
    public FriendRunDataBean data;
}

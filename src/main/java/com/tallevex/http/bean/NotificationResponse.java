/*
 * Response envelope whose data holds one NotificationBean.
 */
package com.tallevex.http.bean;

public class NotificationResponse extends BaseResponse {
    public NotificationBean data;
}

/*
 * Response envelope whose data is a bare int count.
 */
package com.tallevex.http.bean;

public class NotificationCountResponse extends BaseResponse {
    public int data;
}

/*
 * Response envelope whose data holds an ActiveData count and list.
 */
package com.tallevex.http.bean;

public class ActiveResponse extends BaseResponse {
    public ActiveData data;
}

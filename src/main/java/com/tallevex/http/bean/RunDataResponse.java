/*
 * Response envelope whose data holds one RunDataBean.
 */
package com.tallevex.http.bean;

public class RunDataResponse extends BaseResponse{
    public RunDataBean data;
}

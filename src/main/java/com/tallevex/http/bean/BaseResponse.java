/*
 * Envelope fields shared by the response classes that extend it and add data.
 */
package com.tallevex.http.bean;

public class BaseResponse {
    public int code;
    public String exception;
    public int httpStatus;
    public String path;
    public long timestamp;
}

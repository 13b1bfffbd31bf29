/*
 * Turns loopj's raw byte callbacks into two simpler abstract callbacks for subclasses: a decoded
 * body string on success, and a code plus message on failure. Both paths decode the bytes through
 * toString with the handler's charset and log the status and body before passing them on. On
 * failure the body is parsed as BaseResponse. Its non-zero code and its exception text take
 * precedence over the HTTP status and the Throwable's message.
 */
package com.tallevex.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tallevex.http.bean.BaseResponse;
import com.tallevex.util.LogUtils;

import java.io.UnsupportedEncodingException;

import cz.msebera.android.httpclient.Header;

/**
 * 接口请求回调
 * <br/>
 * 成功时把2xx响应体按字符串交给onSuccess；失败时解析服务器的错误体
 * {code, exception, httpStatus, path, timestamp}，把其中的code和exception交给onFailure。
 * onFinish在两者之后都会被调用（由loopj保证）。
 */
public abstract class ResponseHandler extends AsyncHttpResponseHandler {

    /**
     * 请求成功
     * @param data 响应体字符串（UTF-8）
     */
    public abstract void onSuccess(String data);

    /**
     * 请求失败
     * @param responseCode 错误体中的code，没有时为HTTP状态码（连不上服务器时为0）
     * @param errorMsg 错误体中的exception，没有时为异常信息
     */
    public abstract void onFailure(int responseCode, String errorMsg);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String body = toString(responseBody);
        LogUtils.v(ResponseHandler.class, "响应(" + statusCode + ")：" + body);
        onSuccess(body);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        String body = toString(responseBody);
        LogUtils.v(ResponseHandler.class, "请求失败(" + statusCode + ")：" + body);

        // Start from the HTTP status, because a parsed code of 0 counts as absent. For example, a
        // 500 response with body {"code":0} still reports 500.
        int code = statusCode;
        String msg = null;
        if (!TextUtils.isEmpty(body)) {
            try {
                BaseResponse ret = new Gson().fromJson(body, BaseResponse.class);
                if (ret != null) {
                    if (ret.code != 0) {
                        code = ret.code;
                    }
                    msg = ret.exception;
                }
            } catch (Exception e) {
                // 响应体不是JSON，按HTTP状态处理
            }
        }
        // Messages are chosen in order: the server's exception text, then the Throwable's message,
        // then a fixed fallback. So onFailure never receives an empty message.
        if (TextUtils.isEmpty(msg) && error != null) {
            msg = error.getMessage();
        }
        if (TextUtils.isEmpty(msg)) {
            msg = "请求失败";
        }
        onFailure(code, msg);
    }

    private String toString(byte[] responseBody) {
        // A null body, as when the server cannot be reached, becomes "". This lets the empty check
        // in onFailure skip JSON parsing.
        if (responseBody == null) {
            return "";
        }
        try {
            return new String(responseBody, getCharset());
        } catch (UnsupportedEncodingException e) {
            return new String(responseBody);
        }
    }
}

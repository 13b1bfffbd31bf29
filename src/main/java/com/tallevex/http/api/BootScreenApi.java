/*
 * Fetches the boot screen list with a parameterless GET on the current host, through the shared
 * HttpUtil client, and passes the response to the handler.
 */
package com.tallevex.http.api;

import android.content.Context;

import com.tallevex.http.HostManager;
import com.tallevex.http.HttpUtil;
import com.tallevex.http.ResponseHandler;

/**
 * 启动屏相关接口
 */
public class BootScreenApi {
    public static void getBootScreenList(Context context, ResponseHandler responseHandler) {
        String url = HostManager.getHost()+ "/bootscreen/getBootScreenList";
        HttpUtil.getInstance().get(context, url, null, responseHandler);
    }
}

/*
 * Builds the activity endpoints on the current host and hands them to the shared HttpUtil client.
 * The list is a paged POST with a JSON body, and the detail is a GET with the id in the path.
 */
package com.tallevex.http.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.tallevex.http.HostManager;
import com.tallevex.http.HttpUtil;
import com.tallevex.http.ResponseHandler;

/**
 * 活动相关接口
 */
public class ActiveApi {
    /**获取活动列表
     * @param context
     * @param page 页数
     * @param pagesize 数目
     * @param responseHandler
     */
    public static void getActiveList(Context context, int page, int pagesize, ResponseHandler responseHandler) {
        String url = HostManager.getHost()+ "/active/query";
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pageSize",pagesize);
        // Sends page and pageSize as a JSON body, which matches the application/json Content-Type
        // that HttpUtil sets. For example, page 1 with pagesize 10 gives a body holding both
        // numbers.
        params.setUseJsonStreamer(true);
        HttpUtil.getInstance().post(context, url, params, responseHandler);
    }

    /**获取活动详情
     * @param context
     * @param id Active id
     * @param responseHandler
     */
    public static void getActiveDetail(Context context, int id, ResponseHandler responseHandler) {
        String url = HostManager.getHost()+ "/active/getActiveDetail/" + id;
        HttpUtil.getInstance().get(context, url, null, responseHandler);
    }
}

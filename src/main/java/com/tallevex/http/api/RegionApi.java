/*
 * Fetches all provinces, or the child regions of a given region, as parameterless GETs on the
 * current host.
 */
package com.tallevex.http.api;

import android.content.Context;

import com.tallevex.http.HostManager;
import com.tallevex.http.HttpUtil;
import com.tallevex.http.ResponseHandler;

/**
 * 区域相关接口
 */
public class RegionApi {

    /**获取所有省份
     * @param context
     * @param responseHandler
     */
    public static void getProvince(Context context, ResponseHandler responseHandler) {
        String url = HostManager.getHost()+ "/region/allProvince";
        HttpUtil.getInstance().get(context, url, null, responseHandler);
    }

    /**获取下级区域
     * @param context
     * @param id 地区ID
     * @param responseHandler
     */
    public static void getRegion(Context context, String id, ResponseHandler responseHandler) {
        // id is appended to the path as it is, without URL encoding, and a null id becomes the
        // text "null".
        String url = HostManager.getHost()+ "/region/children/" + id;
        HttpUtil.getInstance().get(context, url, null, responseHandler);
    }
}

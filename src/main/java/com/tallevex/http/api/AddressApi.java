/*
 * Reads and uploads the user's address through the shared HttpUtil client. A parameterless GET
 * fetches it, and a POST sends the six fields of an AddressBean as JSON.
 */
package com.tallevex.http.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.tallevex.http.HostManager;
import com.tallevex.http.HttpUtil;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.bean.AddressBean;

/**
 * 地址相关接口
 */
public class AddressApi {

    /**
     * 获取地址
     *
     * @param context
     * @param responseHandler
     */
    public static void getAddress(Context context, ResponseHandler responseHandler) {
        String url = HostManager.getHost() + "/address/getAddress";
        HttpUtil.getInstance().get(context, url, null, responseHandler);
    }
    /**
     * data must not be null, since each field is read directly. Its values are put into the body
     * as they are, with no checks on the codes or the phone number.
     */
    public static void uploadAddress(Context context, AddressBean data, ResponseHandler responseHandler) {
        String url = HostManager.getHost() + "/address/uploadAddress";
        RequestParams params = new RequestParams();
        params.put("cityCode", data.cityCode);
        params.put("provinceCode", data.provinceCode);
        params.put("regionCode", data.regionCode);
        params.put("detailAddress", data.detailAddress);
        params.put("linkman", data.linkman);
        params.put("phonesn", data.phonesn);
        params.setUseJsonStreamer(true);
        HttpUtil.getInstance().post(context, url, params, responseHandler);
    }

}

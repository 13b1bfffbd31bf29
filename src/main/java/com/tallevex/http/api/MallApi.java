/*
 * Wraps the mall endpoints. The advertisement list is a parameterless GET, while product detail,
 * product list, purchase and exchange history are POSTs whose arguments go in a JSON body built
 * with RequestParams. Every call reads HostManager.getHost when it runs, and all calls share
 * HttpUtil's single client and its headers.
 */
package com.tallevex.http.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.tallevex.http.HostManager;
import com.tallevex.http.HttpUtil;
import com.tallevex.http.ResponseHandler;

/**
 * 商城相关接口
 */
public class MallApi {

    /**
     * 获取轮播条
     *
     * @param context
     * @param responseHandler
     */
    public static void getAdvertisements(Context context, ResponseHandler responseHandler) {
        String url = HostManager.getHost() + "/mall/getAdvertisements";

        HttpUtil.getInstance().get(context, url, null, responseHandler);
    }

    /**
     * 获取商品详情
     */
    public static void getProductDetail(Context context, int id, ResponseHandler responseHandler) {
        String url = HostManager.getHost() + "/mall/getProductDetail";
        RequestParams params = new RequestParams();
        // The id goes in the JSON body, not in the path as in ActiveApi's detail call.
        params.put("id", id);
        params.setUseJsonStreamer(true);
        HttpUtil.getInstance().post(context, url, params, responseHandler);
    }

    /**
     * 获取商品列表
     *
     * @param context
     * @param page            页数
     * @param pagesize        数目
     * @param type            商品类型
     * @param responseHandler
     */
    public static void getProductList(Context context, int page, int pagesize, int type, ResponseHandler responseHandler) {
        String url = HostManager.getHost() + "/mall/getProductList";
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pageSize", pagesize);
        // type is sent next to the paging pair, so one call serves each product type.
        params.put("type", type);
        params.setUseJsonStreamer(true);
        HttpUtil.getInstance().post(context, url, params, responseHandler);
    }

    /**购买商品
     * @param context
     * @param number          数量
     * @param productId       商品id
     * @param responseHandler
     */
    public static void buyProduct(Context context, int number, int productId, ResponseHandler responseHandler) {
        String url = HostManager.getHost() + "/mall/buyProduct";
        RequestParams params = new RequestParams();
        // Both values are sent without checks, so a zero or negative number reaches the server as
        // it is.
        params.put("number", number);
        params.put("productId", productId);
        params.setUseJsonStreamer(true);
        HttpUtil.getInstance().post(context, url, params, responseHandler);
    }

    /**
     * 获取兑换记录
     *
     * @param context
     * @param page            页数
     * @param pagesize        数量
     * @param responseHandler
     */
    public static void getExchangeRecord(Context context, int page, int pagesize, ResponseHandler responseHandler) {
        String url = HostManager.getHost() + "/mall/getExchangeRecord";
        RequestParams params = new RequestParams();
        // Same paging pair as getProductList, without a type.
        params.put("page", page);
        params.put("pageSize", pagesize);
        params.setUseJsonStreamer(true);
        HttpUtil.getInstance().post(context, url, params, responseHandler);
    }
}

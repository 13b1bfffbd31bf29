/*
 * Sends and reads running data through the shared HttpUtil client. The user's own data, the
 * ranking, a friend's data, and the vote and follow actions are GETs, with uId in the path where
 * one is given. Uploading a record and unfollowing are POSTs, and only the upload carries a JSON
 * body.
 */
package com.tallevex.http.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.tallevex.http.HostManager;
import com.tallevex.http.HttpUtil;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.bean.RunData;

/**
 * 运动相关接口
 */
public class SportApi {

    /**
     * 获取运动数据
     *
     * @param context
     * @param responseHandler
     */
    public static void getRunData(Context context, ResponseHandler responseHandler) {
        String url = HostManager.getHost() + "/run/getRunData";

        HttpUtil.getInstance().get(context, url, null, responseHandler);
    }

    /**
     * 获取运动的排行榜
     * @param context
     * @param responseHandler
     */
    public static void getRunRankingList(Context context, ResponseHandler responseHandler) {
        String url = HostManager.getHost() + "/run/getRunRankingList";

        HttpUtil.getInstance().get(context, url, null, responseHandler);
    }

    /**
     * 上传运动
     * @param data 运动数据
     * @param context
     * @param responseHandler
     */
    public static void uploadRunRecord(Context context, RunData data, ResponseHandler responseHandler) {
        String url = HostManager.getHost() + "/run/uploadRunRecord";
        RequestParams params = new RequestParams();
        params.put("activePoint", data.activePoint);
        params.put("activeTime", data.activeTime);
        // calories is passed through Float.valueOf, so it goes in as a Float object.
        params.put("calories", Float.valueOf(data.calories));
        params.put("distance", data.distance);
        params.put("runDate", data.runDate);
        params.put("runNum", data.runNum);
        // runTime is always sent as 0, and walkTime below takes activeTime, so the server gets the
        // active time as the walking time.
        params.put("runTime", 0);
        params.put("walkNum", data.walkNum);
        params.put("walkTime", data.activeTime);
        params.setUseJsonStreamer(true);
        HttpUtil.getInstance().post(context, url, params, responseHandler);
    }

    /**
     * 获取好友运动数据
     * @param context
     * @param responseHandler
     */
    public static void getFriendRunData(Context context, int uId,ResponseHandler responseHandler) {
        // uId is placed in the path, and no parameters are sent.
        String url = HostManager.getHost() + "/run/getFriendRunData/" + uId;

        HttpUtil.getInstance().get(context, url, null, responseHandler);
    }

    /**
     * 点赞
     * @param context
     * @param responseHandler
     */
    public static void upVote(Context context, int uId,ResponseHandler responseHandler) {
        // uId is placed in the path, with no parameters.
        String url = HostManager.getHost() + "/run/upvote/" + uId;

        HttpUtil.getInstance().get(context, url, null, responseHandler);
    }

    /**
     * 关注
     * @param context
     * @param responseHandler
     */
    public static void attention(Context context, int uId,ResponseHandler responseHandler) {
        String url = HostManager.getHost() + "/run/attention/" + uId;

        HttpUtil.getInstance().get(context, url, null, responseHandler);
    }

    /**
     * 取消关注
     * @param context
     * @param responseHandler
     */
    public static void cancelAttention(Context context, int uId,ResponseHandler responseHandler) {
        String url = HostManager.getHost() + "/run/cancelAttention/" + uId;

        // Unlike attention, this uses POST with null params, so HttpUtil.post takes its null
        // branch when logging.
        HttpUtil.getInstance().post(context, url, null, responseHandler);
    }
}

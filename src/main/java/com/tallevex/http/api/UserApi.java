/*
 * Static helpers that each build one request to the user, SMS, invite-code and notification
 * endpoints and pass it to HttpUtil's shared instance along with the caller's ResponseHandler, so
 * results reach the caller only through that handler. Every URL except the one in test starts from
 * HostManager.getHost(), which is read again on each call, so a host change takes effect on the
 * next request. Requests made of named fields go out as RequestParams set to JSON streaming.
 * Ready-made JSON strings go out as ByteArrayEntity bodies, and the avatar upload builds a
 * multipart entity.
 */
package com.tallevex.http.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.tallevex.http.HostManager;
import com.tallevex.http.HttpUtil;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.bean.RegisterBean;
import com.tallevex.http.bean.UserInfoBean;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;

import java.io.File;

public class UserApi {

    /**
     * Codes 1 through 7, sent unchanged as the type field when passed as type to plusBonusPoint.
     */
    public static final int POINT_TYPE_RANK_SHARE = 1;//转发排名信息
    public static final int POINT_TYPE_INVITE = 2;//邀请好友
    public static final int POINT_TYPE_SHARE = 3;//分享
    public static final int POINT_TYPE_READ_PHONE = 4;//读取通讯录
    public static final int POINT_TYPE_500 = 5;
    public static final int POINT_TYPE_1000 = 6;
    public static final int POINT_TYPE_TARGET = 7;//达成目标

    public static void login(Context context, String mobile, String password, ResponseHandler handler) {
        String path = HostManager.getHost() + "/user/login";
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("password", password);
        // setUseJsonStreamer makes RequestParams write the fields as one JSON object body instead
        // of form encoding; the other POST methods here that build RequestParams set it the same
        // way.
        params.setUseJsonStreamer(true);
        HttpUtil.getInstance().post(context, path, params, handler);
    }

    public static void getUserInfo(Context context, ResponseHandler handler) {
        String path = HostManager.getHost() + "/user/getUserInfo";
        // GET with no params, and no user id or token is added here, so anything identifying the
        // user has to come from outside this method.
        HttpUtil.getInstance().get(context, path, null, handler);
    }

    public static void register(Context context, RegisterBean bean, ResponseHandler handler) {
        String path = HostManager.getHost() + "/user/register";
        RequestParams params = new RequestParams();
        // Every RegisterBean field is copied under a key of the same name, so renaming a bean
        // field does not change the server key unless this line changes too.
        params.put("captcha", bean.captcha);
        params.put("mobile", bean.mobile);
        params.put("password", bean.password);
        params.put("invitecode", bean.invitecode);
        params.put("winxinToken", bean.winxinToken);
        params.put("winboToken", bean.winboToken);
        params.put("openId", bean.openId);
        params.put("weibo", bean.weibo);
        params.setUseJsonStreamer(true);
        HttpUtil.getInstance().post(context, path, params, handler);
    }

    public static void resetPassword(Context context, String mobile, String password, String code, ResponseHandler handler) {
        String path = HostManager.getHost() + "/user/resetPassword";
        RequestParams params = new RequestParams();
        // The verification code goes under the key captcha, the same key register uses.
        params.put("captcha", code);
        params.put("mobile", mobile);
        params.put("password", password);
        params.setUseJsonStreamer(true);
        HttpUtil.getInstance().post(context, path, params, handler);
    }

    public static void logout(Context context, ResponseHandler handler) {
        String path = HostManager.getHost() + "/user/logout";
        HttpUtil.getInstance().get(context, path, null, handler);
    }

    public static void test(Context context, ResponseHandler handler) {
        // The only request built on a fixed absolute URL instead of HostManager.getHost(), so it
        // does not follow host changes.
        String path = "http://www.baidu.com";
        HttpUtil.getInstance().get(context, path, null, handler);
    }

    public static void sendMsgOnFindpwd(Context context, String mobile, ResponseHandler handler) {
        // mobile is appended unescaped as the last path segment, e.g. mobile 12345 gives host +
        // /sms/userFindPassword/12345; a value containing a slash would add extra segments.
        String path = HostManager.getHost() + "/sms/userFindPassword/" + mobile;
        HttpUtil.getInstance().get(context, path, null, handler);
    }

    public static void sendMsgOnRegister(Context context, String mobile, ResponseHandler handler) {
        // Same path scheme as sendMsgOnFindpwd, under /sms/userRegister/.
        String path = HostManager.getHost() + "/sms/userRegister/" + mobile;
        HttpUtil.getInstance().get(context, path, null, handler);
    }

    public static void getInviteCode(Context context, ResponseHandler handler) {
        String path = HostManager.getHost() + "/inviteCode/getInviteCode";
        HttpUtil.getInstance().get(context, path, null, handler);
    }

    /**
     * Only builds the share link string and sends nothing, e.g. code AB12 gives host +
     * /share/inviteCode/AB12.
     */
    public static String getInviteUrl(String inviteCode) {
        return HostManager.getHost() + "/share/inviteCode/" + inviteCode;
    }

    public static void signIn(Context context, ResponseHandler handler) {
        String path = HostManager.getHost() + "/user/signIn";
        // POST with a null params object, so no body fields are sent.
        HttpUtil.getInstance().post(context, path, null, handler);
    }

    public static void uploadUserInfo(Context context, UserInfoBean userInfo, ResponseHandler handler) {
        String path = HostManager.getHost() + "/user/uploadUserInfo";
        RequestParams params = new RequestParams();
        params.put("gender", userInfo.gender);
        params.put("height", userInfo.height);
        params.put("nickname", userInfo.nickname);
        params.put("weight", userInfo.weight);
        // UserInfoBean.target is sent under the key runTarget; the other four keys match their
        // field names.
        params.put("runTarget", userInfo.target);
        params.setUseJsonStreamer(true);
        HttpUtil.getInstance().post(context, path, params, handler);
    }

    public static void uploadUserImage(Context context, String imgPath, ResponseHandler handler) {
        String path = HostManager.getHost() + "/user/uploadIcon";

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // 设置浏览器兼容模式
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // 添加图片文件
        File file = new File(imgPath);
        // The part is named image and always labelled image/jpeg whatever the file's real format,
        // with the file's own name as its filename.
        builder.addPart("image", new FileBody(file, ContentType.create("image/jpeg"), file.getName()));
        // 生成 HTTP POST 实体
        HttpEntity postEntity = builder.build();

        // The Content-Type taken from the built entity carries the generated multipart boundary;
        // sending a plain multipart type instead would leave the server unable to split the parts.
        HttpUtil.getInstance().post(context, path, postEntity, postEntity.getContentType().getValue(), handler);
    }

    public static void getNotificationCount(Context context, int status, ResponseHandler handler) {
        // status goes in the path here, while getNotifications sends it in the JSON body.
        String path = HostManager.getHost() + "/notification/getNotificationCount/" + status;
        HttpUtil.getInstance().get(context, path, null, handler);
    }

    public static void getNotifications(Context context, int status, int page, int pageSize, ResponseHandler handler) {
        String path = HostManager.getHost() + "/notification/getNotification";
        RequestParams params = new RequestParams();
        // page and pageSize are forwarded exactly as given, with no bounds check or default.
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("status", status);
        params.setUseJsonStreamer(true);
        HttpUtil.getInstance().post(context, path, params, handler);
    }

    public static void savePushMsg(Context context, int id, ResponseHandler handler) {
        String path = HostManager.getHost() + "/notification/savePushMsg/" + id;
        HttpUtil.getInstance().get(context, path, null, handler);
    }

    public static void setReaded(Context context, String ids, ResponseHandler handler) {
        String path = HostManager.getHost() + "/notification/setReaded";
        // 以 JSON 原文作为请求体发送
        ByteArrayEntity entity = new ByteArrayEntity(ids.getBytes());
        // ids must already be JSON text built by the caller; String.getBytes uses the platform
        // default charset, and nothing checks the content.
        HttpUtil.getInstance().post(context, path, entity, "application/json", handler);
    }

    public static void checkRelationByMobiles(Context context, String phoneDatas, ResponseHandler handler) {
        String path = HostManager.getHost() + "/user/checkRelationByMobiles";
        // Same raw-body scheme as setReaded: phoneDatas is sent as given, labelled
        // application/json.
        ByteArrayEntity entity = new ByteArrayEntity(phoneDatas.getBytes());
        HttpUtil.getInstance().post(context, path, entity, "application/json", handler);
    }

    public static void weixinLogin(Context context, String token, String openid, ResponseHandler handler) {
        String path = HostManager.getHost() + "/user/weixinLogin";
        RequestParams params = new RequestParams();
        // The token goes under the key winxinToken, the same key register uses.
        params.put("winxinToken", token);
        params.put("openid", openid);
        params.setUseJsonStreamer(true);
        HttpUtil.getInstance().post(context, path, params, handler);
    }

    public static void sinaWeibologin(Context context, String token, String weibo, ResponseHandler handler) {
        String path = HostManager.getHost() + "/user/sinaWeibologin";
        RequestParams params = new RequestParams();
        params.put("weiboToken", token);
        params.put("weibo", weibo);
        params.setUseJsonStreamer(true);
        HttpUtil.getInstance().post(context, path, params, handler);
    }

    public static void plusBonusPoint(Context context, int point, int type) {
        String path = HostManager.getHost() + "/user/plusBonusPoint";
        RequestParams params = new RequestParams();
        // point is sent as count and type as type, e.g. plusBonusPoint(ctx, 10, POINT_TYPE_SHARE)
        // posts count 10 and type 3.
        params.put("count", point);
        params.put("type", type);
        params.setUseJsonStreamer(true);
        // The method takes no handler, and this one has empty bodies, so neither success nor
        // failure is reported to the caller.
        HttpUtil.getInstance().post(context, path, params, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFailure(int code, String error) {

            }
        });
    }

    public static void bindPushid(Context context, String pushid, ResponseHandler handler) {
        // pushid is appended unescaped after the fixed segment /1/.
        String path = HostManager.getHost() + "/user/bindPushid/1/" + pushid;
        HttpUtil.getInstance().get(context, path, null, handler);
    }

}

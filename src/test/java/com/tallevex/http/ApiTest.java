/*
 * Runs each API class's calls against a live server and checks the parsed replies. Every request
 * goes through TestSupport.reply, which returns a string: on success the JSON body, and on failure
 * the code and the message joined by a space, as the asserted strings show. data asserts a zero
 * code and extracts the data member, obj narrows that member to an object, and user and points
 * read user fields. The server keeps state from one call to the next, so order matters: a user
 * must be logged in through LoginManager before the authenticated calls, and the logout closes the
 * flow.
 */
package com.tallevex.http;

import static com.tallevex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tallevex.AppTest;
import com.tallevex.TestSupport;
import com.tallevex.http.api.ActiveApi;
import com.tallevex.http.api.AddressApi;
import com.tallevex.http.api.BootScreenApi;
import com.tallevex.http.api.MallApi;
import com.tallevex.http.api.PayApi;
import com.tallevex.http.api.RegionApi;
import com.tallevex.http.api.SportApi;
import com.tallevex.http.api.UserApi;
import com.tallevex.http.bean.AddressBean;
import com.tallevex.http.bean.RegisterBean;
import com.tallevex.http.bean.RegisterResponse;
import com.tallevex.http.bean.RunData;
import com.tallevex.http.bean.RunDataResponse;
import com.tallevex.http.bean.UserInfoBean;
import com.tallevex.manager.LoginManager;
import com.tallevex.util.DateUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The app's API classes against the server, through HttpUtil and ResponseHandler. */
public class ApiTest extends AppTest {

    private static final Context APP = RuntimeEnvironment.getApplication();

    /** The data of a successful call. */
    private static JsonElement data(Consumer<ResponseHandler> request) {
        String body = TestSupport.reply(request);
        // The body doubles as the assertion message, so a failure shows the reply; the prefix
        // check needs code to be the first member and exactly 0.
        assertTrue(body, body.startsWith("{\"code\":0"));
        // JsonObject.get gives null when the reply has no data member, so callers that only need
        // success ignore the result.
        return JsonParser.parseString(body).getAsJsonObject().get("data");
    }

    /**
     * getAsJsonObject throws IllegalStateException if data is an array or a primitive, so a change
     * in shape fails here.
     */
    private static JsonObject obj(Consumer<ResponseHandler> request) {
        return data(request).getAsJsonObject();
    }

    private static UserInfoBean user(String body) {
        return new Gson().fromJson(body, RegisterResponse.class).data;
    }

    /**
     * Each read makes a fresh getUserInfo call for the logged-in user, which lets waitFor poll it.
     */
    private static int points() {
        return obj(h -> UserApi.getUserInfo(APP, h)).get("bonusPoint").getAsInt();
    }

    @Test
    public void registerLogInUploadARunAndReadItBackAsTodayWrongPasswordFails() throws Exception {
        RegisterBean bean = new RegisterBean();
        bean.mobile = TestSupport.newMobile();
        bean.password = "run12345";
        // The code must be requested before TestSupport.smsCode can read it for this number.
        data(h -> UserApi.sendMsgOnRegister(APP, bean.mobile, h));
        bean.captcha = TestSupport.smsCode(bean.mobile);
        assertEquals(bean.mobile, user(TestSupport.reply(h -> UserApi.register(APP, bean, h))).mobile);

        // A rejected login is not JSON: reply yields the status and the server's message as one
        // string.
        assertEquals("400 密码错误", TestSupport.reply(h -> UserApi.login(APP, bean.mobile, "wrong123", h)));
        UserInfoBean me = user(TestSupport.reply(h -> UserApi.login(APP, bean.mobile, "run12345", h)));
        // Makes this user current, so the SportApi calls below are made as this user.
        LoginManager.getInstance().onLogin(me);
        RunData run = new RunData();
        run.walkNum = 1234;
        run.runNum = 1234;
        run.distance = 900;
        run.calories = 45.5f;
        run.activeTime = 600;
        data(h -> SportApi.uploadRunRecord(APP, run, h));

        // Taking the first run is enough because this new user has uploaded exactly one.
        RunData today = new Gson().fromJson(TestSupport.reply(h -> SportApi.getRunData(APP, h)), RunDataResponse.class).data.runs.get(0);
        assertTrue(today.runDate, DateUtils.isToday(today.runDate));
        assertEquals(1234, today.walkNum);
        assertEquals(900, today.distance);
        assertEquals(45.5f, today.calories, 0.01);
        assertEquals(600, today.activeTime);
    }

    @Test
    public void everyPublicCallReachesItsEndpoint() throws Exception {
        // There are two accounts. The friend is only a target, found first by mobile and then by
        // id. Logging it out before the second login leaves me as the user for every call.
        UserInfoBean friend = TestSupport.loginNewUser("friend12");
        LoginManager.getInstance().onLogout();
        UserInfoBean me = TestSupport.loginNewUser("user1234");

        // user, invite and notifications
        assertEquals(me.mobile, obj(h -> UserApi.getUserInfo(APP, h)).get("mobile").getAsString());
        String code = obj(h -> UserApi.getInviteCode(APP, h)).get("inviteCode").getAsString();
        assertTrue(TestSupport.reply(h -> HttpUtil.getInstance().get(APP, UserApi.getInviteUrl(code), null, h)).contains(code));
        assertTrue(obj(h -> UserApi.signIn(APP, h)).get("signIn").getAsBoolean());
        UserInfoBean edit = new UserInfoBean();
        edit.nickname = "小跑";
        edit.gender = 2;
        edit.target = 8000;
        JsonObject edited = obj(h -> UserApi.uploadUserInfo(APP, edit, h));
        // The three fields are joined so one assertion checks them all. gender and target print
        // through JsonElement.toString, so a number prints bare while a string would print quoted,
        // and "2" in quotes would fail.
        assertEquals("小跑 2 8000", edited.get("nickname").getAsString() + " " + edited.get("gender") + " " + edited.get("target"));
        File icon = File.createTempFile("icon", ".jpg");
        // A three-byte file is enough to upload; the returned filePath must then become the user's
        // icon.
        Files.write(icon.toPath(), new byte[]{1, 2, 3});
        String url = obj(h -> UserApi.uploadUserImage(APP, icon.getPath(), h)).get("filePath").getAsString();
        assertEquals(url, obj(h -> UserApi.getUserInfo(APP, h)).get("icon").getAsString());
        int before = points();
        // plusBonusPoint takes no handler, so its effect is seen by polling: a share is expected
        // to add exactly 5 points.
        UserApi.plusBonusPoint(APP, 0, UserApi.POINT_TYPE_SHARE);
        waitFor(() -> points() == before + 5);
        data(h -> UserApi.bindPushid(APP, "push-1", h));
        assertEquals("push-1", obj(h -> UserApi.getUserInfo(APP, h)).get("pushid").getAsString());
        data(h -> UserApi.savePushMsg(APP, 7, h));
        // After one savePushMsg, the unread count asked with 0 must be exactly 1, and it must be 0
        // again after setReaded.
        assertEquals(1, data(h -> UserApi.getNotificationCount(APP, 0, h)).getAsInt());
        JsonObject note = obj(h -> UserApi.getNotifications(APP, 2, 0, 10, h)).getAsJsonArray("content").get(0).getAsJsonObject();
        assertEquals("tallevex://act?id=1", note.get("link_url").getAsString());
        // setReaded takes the text of a JSON array; the id prints in its JSON form, so id 5
        // becomes "[5]".
        data(h -> UserApi.setReaded(APP, "[" + note.get("id") + "]", h));
        assertEquals(0, data(h -> UserApi.getNotificationCount(APP, 0, h)).getAsInt());
        // Mobiles are sent as a JSON array of quoted strings; the friend's entry gives status 2
        // and the userId used by the calls below.
        JsonObject contact = data(h -> UserApi.checkRelationByMobiles(APP, "[\"" + friend.mobile + "\"]", h))
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(2, contact.get("status").getAsInt());
        int friendId = contact.get("userId").getAsInt();

        // runs, ranking, likes and follows
        assertEquals(me.mobile, data(h -> SportApi.getRunRankingList(APP, h)).getAsJsonArray().get(0)
                .getAsJsonObject().get("mobile").getAsString());
        data(h -> SportApi.upVote(APP, friendId, h));
        data(h -> SportApi.attention(APP, friendId, h));
        JsonObject seen = obj(h -> SportApi.getFriendRunData(APP, friendId, h));
        assertTrue(seen.get("isUpvote").getAsBoolean() && seen.get("isAttention").getAsBoolean());
        assertEquals(2, data(h -> SportApi.getRunRankingList(APP, h)).getAsJsonArray().size());
        data(h -> SportApi.cancelAttention(APP, friendId, h));
        assertFalse(obj(h -> SportApi.getFriendRunData(APP, friendId, h)).get("isAttention").getAsBoolean());

        // shop, payment, address, regions, activities, boot screens
        assertEquals(2, data(h -> MallApi.getAdvertisements(APP, h)).getAsJsonArray().size());
        assertEquals(2, obj(h -> MallApi.getProductList(APP, 0, 10, 5, h)).get("totalElements").getAsInt());
        assertEquals("运动毛巾", obj(h -> MallApi.getProductDetail(APP, 3, h)).get("name").getAsString());
        // Both orders are for product 1. Only the first is expected to be paid already, as the
        // refusal from wxPayStart below shows.
        String paid = obj(h -> MallApi.buyProduct(APP, 1, 301, h)).get("orderNo").getAsString();
        String unpaid = obj(h -> MallApi.buyProduct(APP, 1, 204, h)).get("orderNo").getAsString();
        assertEquals(2, obj(h -> MallApi.getExchangeRecord(APP, 0, 10, h)).get("totalElements").getAsInt());
        // Paying an order that is already paid fails with status 400 and the server's message.
        assertEquals("400 订单已支付", TestSupport.reply(h -> PayApi.wxPayStart(APP, paid, h)));
        assertTrue(obj(h -> PayApi.wxPayStart(APP, unpaid, h)).get("exp").getAsString().contains("channel=weixin"));
        assertTrue(obj(h -> PayApi.aliPayStart(APP, unpaid, h)).get("exp").getAsString().contains("channel=alipay"));
        // The two queries expect status 1 for the unpaid order and 2 for the paid one.
        assertEquals(1, obj(h -> PayApi.wxPayResultQuery(APP, unpaid, h)).get("order_status").getAsInt());
        assertEquals(2, obj(h -> PayApi.aliPayResultQuery(APP, paid, h)).get("order_status").getAsInt());
        AddressBean address = new AddressBean();
        address.provinceCode = 510000;
        address.cityCode = 510100;
        address.linkman = "李四";
        address.phonesn = "13800000000";
        address.detailAddress = "天府大道1号";
        data(h -> AddressApi.uploadAddress(APP, address, h));
        // The address is stored by codes; getAddress is expected to return the city's name for the
        // stored cityCode.
        assertEquals("成都市", obj(h -> AddressApi.getAddress(APP, h)).get("cityName").getAsString());
        assertEquals(3, data(h -> RegionApi.getProvince(APP, h)).getAsJsonArray().size());
        assertEquals("宁波市", data(h -> RegionApi.getRegion(APP, "330000", h)).getAsJsonArray().get(1)
                .getAsJsonObject().get("regionName").getAsString());
        JsonObject acts = obj(h -> ActiveApi.getActiveList(APP, 1, 2, h));
        assertEquals(3, acts.get("totalElements").getAsInt());
        assertEquals("周末夜跑团", acts.getAsJsonArray("content").get(0).getAsJsonObject().get("title").getAsString());
        assertEquals("邀请好友赢积分", obj(h -> ActiveApi.getActiveDetail(APP, 2, h)).get("title").getAsString());
        assertTrue(data(h -> BootScreenApi.getBootScreenList(APP, h)).getAsJsonArray().size() > 0);

        // social sign-in, password reset and logout
        assertEquals("711 wx-open-1", TestSupport.reply(h -> UserApi.weixinLogin(APP, "", "wx-open-1", h)));
        // Only the code is checked here: the reply is split at spaces and its first token parsed,
        // giving 708.
        assertEquals(708, Integer.parseInt(TestSupport.reply(h -> UserApi.sinaWeibologin(APP, "wb-token", "wb-1", h)).split(" ")[0]));
        data(h -> UserApi.sendMsgOnFindpwd(APP, me.mobile, h));
        String reset = TestSupport.smsCode(me.mobile);
        assertEquals(me.mobile, user(TestSupport.reply(h -> UserApi.resetPassword(APP, me.mobile, "new12345", reset, h))).mobile);
        assertEquals(me.mobile, user(TestSupport.reply(h -> UserApi.login(APP, me.mobile, "new12345", h))).mobile);
        // The logout reply is not checked; the refused getUserInfo after it shows that the session
        // has ended.
        TestSupport.reply(h -> UserApi.logout(APP, h));
        assertEquals("500 请先登录", TestSupport.reply(h -> UserApi.getUserInfo(APP, h)));
    }
}

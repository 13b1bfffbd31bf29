/*
 * Runs the invite, message-center and delivery-address screens under Robolectric and checks both
 * what they show and what the server holds afterwards. Each test logs in a fresh user with
 * TestSupport.loginNewUser, builds the activity, then polls with waitFor until asynchronous loads,
 * posts and toasts land. Server state is read back through TestSupport.reply and decoded with
 * Gson. The unread helper turns the notification count into an int, so a test can watch pages
 * being marked read.
 */
package com.tallevex.ui.mypage;

import static com.tallevex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tallevex.AppTest;
import com.tallevex.R;
import com.tallevex.TestSupport;
import com.tallevex.http.api.AddressApi;
import com.tallevex.http.api.UserApi;
import com.tallevex.http.bean.AddressBean;
import com.tallevex.http.bean.AddressResponse;
import com.tallevex.http.api.SportApi;
import com.tallevex.http.bean.CheckMobilesResponse;
import com.tallevex.http.bean.LocationBean;
import com.tallevex.http.bean.RegisterResponse;
import com.tallevex.http.bean.UserInfoBean;
import com.tallevex.manager.LoginManager;
import com.tallevex.ui.shoppage.ActActivity;

import com.qihoo.share.framework.ShareParam;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Invite friends, the message center and the delivery address. */
public class MyPagesTest extends AppTest {

    /**
     * Application context shared by every API call in the tests and helpers.
     */
    private static final Context APP = RuntimeEnvironment.getApplication();

    /**
     * Casts the found view to TextView, so the id must name a TextView or TextView subclass in the
     * activity's layout.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void inviteShowsTheCodeAndSharingTheLinkEarnsTheShareBonus() throws Exception {
        TestSupport.loginNewUser("inv12345");
        InviteActivity a = Robolectric.buildActivity(InviteActivity.class).setup().get();
        // The invite code loads asynchronously, so the test waits for its "TX" prefix before
        // reading it.
        waitFor(() -> text(a, R.id.invite_code).startsWith("TX"));
        // mParam is private, so reflection reads the share parameters to compare their web URL
        // with the one UserApi builds from the code on screen.
        Field param = InviteActivity.class.getDeclaredField("mParam");
        param.setAccessible(true);
        assertEquals(UserApi.getInviteUrl(text(a, R.id.invite_code)), ((ShareParam) param.get(a)).getWebUrl());
        // Sharing to moments should show the success toast and then raise the user's bonusPoint on
        // the server to 105, which is polled because the credit arrives asynchronously.
        a.findViewById(R.id.share_pengyouquan).performClick();
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> new Gson().fromJson(TestSupport.reply(h -> UserApi.getUserInfo(APP, h)), RegisterResponse.class)
                .data.bonusPoint == 105);
    }

    /**
     * Decodes the server's notification count for the logged-in user, passing 0 as the call's
     * second argument; the response's data field is read directly as an int.
     */
    private static int unread() {
        return new Gson().fromJson(TestSupport.reply(h -> UserApi.getNotificationCount(APP, 0, h)),
                com.tallevex.http.bean.NotificationCountResponse.class).data;
    }

    @Test
    public void messageCenterPagesMarksEachPagesUnreadAsReadAndOpensALink() throws Exception {
        // The message owner registers first, then logs out so a second user can generate
        // notifications for them; checkRelationByMobiles turns the owner's mobile into the userId
        // the follow calls need.
        UserInfoBean me = TestSupport.loginNewUser("msg12345");
        LoginManager.getInstance().onLogout();
        TestSupport.loginNewUser("fan12345");
        String found = TestSupport.reply(h -> UserApi.checkRelationByMobiles(APP, "[\"" + me.mobile + "\"]", h));
        int id = new Gson().fromJson(found, CheckMobilesResponse.class).data.get(0).userId;
        // Forty follows and thirty-nine unfollows leave the second user following once and produce
        // 40 follow notifications for the owner.
        for (int i = 0; i < 40; i++) {
            TestSupport.reply(h -> SportApi.attention(APP, id, h));
            if (i < 39) {
                TestSupport.reply(h -> SportApi.cancelAttention(APP, id, h));
            }
        }
        // Hands the saved bean back to LoginManager so the owner becomes the active user without
        // another login request; the test expects 41 unread, one more than the follows.
        LoginManager.getInstance().onLogin(me);
        assertEquals(41, unread());

        MessageCenterActivity a = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        // The first page holds 40 items; once it is shown, the unread count dropping to 1 shows
        // that page was marked read and one message remains.
        waitFor(() -> list.getAdapter().getCount() == 40);
        assertTrue(((MessageBean) list.getAdapter().getItem(0)).content.endsWith("关注了你"));
        waitFor(() -> unread() == 1);
        // Selecting the last row loads the next page, growing the list to 41 and bringing unread
        // to 0.
        list.setSelection(39);
        waitFor(() -> list.getAdapter().getCount() == 41);
        waitFor(() -> unread() == 0);

        list.performItemClick(null, 40, 40);
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals("tallevex://act?id=1", link.getDataString());
        assertEquals(ActActivity.class.getName(), APP.getPackageManager().resolveActivity(link, 0).activityInfo.name);
    }

    @Test
    public void unreadOnlyListShowsTheUnreadOnesOnceThenNoMessage() throws Exception {
        TestSupport.loginNewUser("msg12345");
        // Opens the list with the "type" extra set to 0; the test expects only the one unread
        // message, marked read on display.
        Intent unreadOnly = new Intent(APP, MessageCenterActivity.class).putExtra("type", 0);
        MessageCenterActivity a = Robolectric.buildActivity(MessageCenterActivity.class, unreadOnly).setup().get();
        ListView list = a.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        waitFor(() -> unread() == 0);
        // A second opening of the same list finds nothing left and shows the no-data text.
        MessageCenterActivity again = Robolectric.buildActivity(MessageCenterActivity.class, unreadOnly).setup().get();
        waitFor(() -> "暂无消息".equals(text(again, R.id.txt_no_data)));
    }

    @Test
    public void addressIsEditedWithProvinceAndCityPickedAndSaved() throws Exception {
        TestSupport.loginNewUser("adr12345");
        AddressActivity a = Robolectric.buildActivity(AddressActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edit_name)).setText("张三");
        ((EditText) a.findViewById(R.id.edit_mobile)).setText("13900001111");
        ((EditText) a.findViewById(R.id.edit_address)).setText("科技路1号");
        // Tapping the region row starts the picker for result; the captured intent is reused both
        // to build LocationActivity and to route its result back.
        a.findViewById(R.id.region_layout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        LocationActivity l = Robolectric.buildActivity(LocationActivity.class, pick.intent).setup().get();
        ListView regions = l.findViewById(R.id.listview);
        // The first level lists 3 entries; the test clicks the first row twice, waits for 深圳市 at
        // position 1 of the reloaded list, and picks it, which finishes the picker.
        waitFor(() -> regions.getAdapter().getCount() == 3);
        regions.performItemClick(null, 0, 0);
        regions.performItemClick(null, 0, 0);
        waitFor(() -> "深圳市".equals(((LocationBean) regions.getAdapter().getItem(1)).regionName));
        regions.performItemClick(null, 1, 1);
        assertTrue(l.isFinishing());
        // Robolectric does not pass results between separately built activities, so the picker's
        // result code and intent are delivered to the address screen by hand.
        shadowOf(a).receiveResult(pick.intent, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
        assertEquals("广东省深圳市", text(a, R.id.txt_area));
        a.findViewById(R.id.btn_commit).performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

        // The saved address is checked as one space-joined string of name, phone, province code,
        // city code, city name and detail.
        AddressBean saved = new Gson().fromJson(TestSupport.reply(h -> AddressApi.getAddress(APP, h)), AddressResponse.class).data;
        assertEquals("张三 13900001111 440000 440300 深圳市 科技路1号", saved.linkman + " " + saved.phonesn + " "
                + saved.provinceCode + " " + saved.cityCode + " " + saved.cityName + " " + saved.detailAddress);
        // A fresh AddressActivity loads the saved address from the server, filling the name and
        // area fields.
        AddressActivity reopened = Robolectric.buildActivity(AddressActivity.class).setup().get();
        waitFor(() -> "张三".equals(text(reopened, R.id.edit_name)));
        assertEquals("广东省深圳市", text(reopened, R.id.txt_area));
    }
}

/*
 * Drives the ranking tab of MainActivity against the server. Users upload step counts and are
 * followed by the logged-in user, and the ranking lists them by steps with the viewer's own row
 * highlighted. One test opens a friend's page from a row, unfollows, refollows and likes them,
 * then shares the ranking for points. Helpers create users with steps, look up ids, read a
 * friend's run data and read bonus points through TestSupport.reply and Gson.
 */
package com.tallevex.ui.rankpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tallevex.AppTest;
import com.tallevex.R;
import com.tallevex.TestSupport;
import com.tallevex.http.api.SportApi;
import com.tallevex.http.api.UserApi;
import com.tallevex.http.bean.CheckMobilesResponse;
import com.tallevex.http.bean.FriendRunDataBean;
import com.tallevex.http.bean.RunData;
import com.tallevex.http.bean.UserInfoBean;
import com.tallevex.ui.MainActivity;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The ranking tab, a friend's page from it, sharing the ranking; the ranking's order. */
public class RankTest extends AppTest {

    /**
     * Application context used by every API helper in this class.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void rankRowOpensFriendToUnfollowRefollowAndLikeAndShareEarnsPoints() throws Exception {
        // The friend uploads 3000 steps; the next login becomes the viewer and follows them, so
        // the ranking holds those 2 users with the friend first.
        UserInfoBean friend = userWithSteps(3000);
        TestSupport.loginNewUser("rank123");
        int friendId = userId(friend.mobile);
        TestSupport.reply(h -> SportApi.attention(mContext, friendId, h));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper after switching to tab 1 lets the tab's view attach before its
        // list is looked up.
        main.setTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.listview);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        View row = row(list, 0);
        assertEquals(friend.mobile, text(row, R.id.name));

        // The row click starts FriendActivity with the friend's id in "uid"; the page is built
        // from that same intent.
        list.performItemClick(row, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(friendId, open.getIntExtra("uid", -1));
        FriendActivity page = Robolectric.buildActivity(FriendActivity.class, open).setup().get();
        TestSupport.waitFor(() -> text(page, R.id.count_title).equals("今日步数 3000"));
        assertEquals(friend.mobile, text(page, R.id.name));
        assertEquals("普通会员", text(page, R.id.member_level));
        TextView follow = page.findViewById(R.id.btn_attention);
        assertEquals("已关注", follow.getText().toString());
        // Unfollowing goes through a confirmation dialog whose positive button is pressed.
        // Refollowing below needs no dialog, and each change is checked against the server's
        // isAttention.
        follow.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> follow.getText().toString().equals("关注"));
        assertFalse(friendData(friendId).isAttention);
        follow.performClick();
        TestSupport.waitFor(() -> follow.getText().toString().equals("已关注"));
        assertTrue(friendData(friendId).isAttention);
        CheckBox like = page.findViewById(R.id.btn_like);
        // The like box is disabled right away, before the server confirms isUpvote.
        like.performClick();
        assertFalse(like.isEnabled());
        TestSupport.waitFor(() -> friendData(friendId).isUpvote);

        // Sharing the ranking to WeChat from MainActivity's share dialog should add 5 points once
        // the success toast shows.
        int before = points();
        main.findViewById(R.id.share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.share_weixin).performClick();
        TestSupport.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor(() -> points() == before + 5);
    }

    @Test
    public void rankingListsByStepsWithOwnRowInRed() throws Exception {
        // Three users upload 3000, 5000 and 1000 steps. The last one created stays logged in as
        // the viewer and follows the other two.
        UserInfoBean second = userWithSteps(3000);
        UserInfoBean first = userWithSteps(5000);
        UserInfoBean me = userWithSteps(1000);
        TestSupport.reply(h -> SportApi.attention(mContext, userId(second.mobile), h));
        TestSupport.reply(h -> SportApi.attention(mContext, userId(first.mobile), h));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.listview);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        String[] mobiles = {first.mobile, second.mobile, me.mobile};
        String[] counts = {"5000步", "3000步", "1000步"};
        // The viewer's rank number and name must be custom_red and the other rows' must not. Rows
        // are numbered from 1 in descending step order.
        int red = mContext.getResources().getColor(R.color.custom_red);
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            assertEquals(String.valueOf(i + 1), text(row, R.id.num));
            assertEquals(mobiles[i], text(row, R.id.name));
            assertEquals(counts[i], text(row, R.id.count));
            assertEquals(i == 2, ((TextView) row.findViewById(R.id.name)).getCurrentTextColor() == red);
            assertEquals(i == 2, ((TextView) row.findViewById(R.id.num)).getCurrentTextColor() == red);
        }
    }

    /**
     * Idles the main looper so pending adapter work is applied, then inflates a fresh row for the
     * position.
     */
    private View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Registers and logs in a new user, then uploads a run carrying only walkNum, leaving that
     * user logged in.
     */
    private UserInfoBean userWithSteps(int steps) throws Exception {
        UserInfoBean user = TestSupport.loginNewUser("rank123");
        RunData run = new RunData();
        run.walkNum = steps;
        TestSupport.reply(h -> SportApi.uploadRunRecord(mContext, run, h));
        return user;
    }

    /**
     * Resolves a mobile to its server userId through a one-element relation lookup.
     */
    private int userId(String mobile) {
        String json = TestSupport.reply(h -> UserApi.checkRelationByMobiles(mContext, "[\"" + mobile + "\"]", h));
        return new Gson().fromJson(json, CheckMobilesResponse.class).data.get(0).userId;
    }

    /**
     * Parses the response twice, first as a JsonObject to extract "data", then that element into
     * FriendRunDataBean.
     */
    private FriendRunDataBean friendData(int uid) {
        String json = TestSupport.reply(h -> SportApi.getFriendRunData(mContext, uid, h));
        return new Gson().fromJson(new Gson().fromJson(json, JsonObject.class).get("data"), FriendRunDataBean.class);
    }

    /**
     * Reads the logged-in user's bonusPoint from the user-info response.
     */
    private int points() {
        String json = TestSupport.reply(h -> UserApi.getUserInfo(mContext, h));
        return new Gson().fromJson(json, JsonObject.class).getAsJsonObject("data").get("bonusPoint").getAsInt();
    }

    /**
     * Accepts either a View or an Activity as the parent; anything else fails the cast.
     */
    private static String text(Object parent, int id) {
        View v = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

}

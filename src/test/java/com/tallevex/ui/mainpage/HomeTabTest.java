/*
 * Logs in a fresh user and uploads one run record of 1200 steps, 900 distance and 300 active time.
 * It then opens MainActivity and checks the home tab's texts, its two charts, the message badge,
 * sign-in and the buttons that lead to messages, invite and the shop tab. Chart points are read by
 * reflection from MyChartView's private mMap, keyed by x position. The upload has to finish before
 * the activity is built, so the tab's first load includes it.
 */
package com.tallevex.ui.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tallevex.AppTest;
import com.tallevex.R;
import com.tallevex.TestSupport;
import com.tallevex.http.api.SportApi;
import com.tallevex.http.api.UserApi;
import com.tallevex.http.bean.RunData;
import com.tallevex.ui.MainActivity;
import com.tallevex.ui.mypage.InviteActivity;
import com.tallevex.ui.mypage.MessageCenterActivity;
import com.tallevex.ui.shoppage.ShopFragment;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The home tab. */
public class HomeTabTest extends AppTest {

    /**
     * The badge, the texts and sign-in all depend on replies that arrive after setup, so the test
     * polls before asserting.
     */
    @Test
    public void homeTabShowsTodaysRecordChartBadgeAndSignsIn() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        TestSupport.loginNewUser("walk123");
        RunData run = new RunData();
        run.walkNum = 1200;
        run.distance = 900;
        run.activeTime = 300;
        TestSupport.reply(h -> SportApi.uploadRunRecord(c, run, h));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView count = main.findViewById(R.id.count_title);
        TextView badge = main.findViewById(R.id.msg_count);
        // Polls until both the step title and the badge are shown, since both come from
        // asynchronous loads, before reading the rest of the tab.
        TestSupport.waitFor(() -> count.getText().toString().equals("今日步数 1200")
                && badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        // 900 distance shows as 0.90 km with two decimals, while the status widget below shows it
        // as 0.9.
        assertEquals("今日里程 0.90 km", text(main, R.id.distance_title));
        View status = main.findViewById(R.id.run_status);
        assertEquals("0.9", text(status, R.id.distance));
        // 300 active time is formatted as hours:minutes:seconds, 00:05:00.
        assertEquals("00:05:00", text(status, R.id.time));
        assertEquals("40.8", text(status, R.id.calorie));
        assertEquals("2", text(status, R.id.point));
        assertEquals("今日运动已得2积分，可去商城兑换", text(main, R.id.point_get));
        assertEquals("1200", text(main, R.id.current_count));
        assertEquals("目标 10000 步", text(main, R.id.target_count));
        assertEquals("剩余积分 100", text(main, R.id.txt_sign_up));
        assertEquals("已邀请 0 人", text(main, R.id.txt_invite_count));
        // Key 6.0 holds today's point, scaled so that 1200 steps plot as 1.2 and 900 distance as
        // 0.9. Key 5.0 is an earlier point, and it is 0 for a user with no older records.
        assertEquals(1.2, chart(main.findViewById(R.id.count_chart)).get(6.0), 1e-9);
        assertEquals(0.9, chart(main.findViewById(R.id.distance_chart)).get(6.0), 1e-9);
        assertEquals(0.0, chart(main.findViewById(R.id.count_chart)).get(5.0), 1e-9);

        // Sign-in is confirmed twice: by the button text, then by the signIn flag in the server's
        // user data, read as a raw JsonObject.
        main.findViewById(R.id.btn_signup).performClick();
        TestSupport.waitFor(() -> text(main, R.id.btn_signup).equals("已签到"));
        assertTrue(new Gson().fromJson(TestSupport.reply(h -> UserApi.getUserInfo(c, h)), JsonObject.class)
                .getAsJsonObject("data").get("signIn").getAsBoolean());

        main.findViewById(R.id.messages).performClick();
        Intent msgs = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), msgs.getComponent().getClassName());
        // Opening the message center hides the unread badge at once.
        assertEquals(View.GONE, badge.getVisibility());

        main.findViewById(R.id.btn_invite).performClick();
        assertEquals(InviteActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_exchange).performClick();
        // The exchange click switches tabs through a fragment transaction, so the main looper is
        // idled before looking up the fragment in realtabcontent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShopFragment.class, main.getSupportFragmentManager()
                .findFragmentById(R.id.realtabcontent).getClass());
        // There is no assertion here; the line only requires setRunMode on a new widget not to
        // throw.
        new RunStatusWidget(c).setRunMode();
    }

    private static String text(Object parent, int id) {
        // Accepts either a View or a MainActivity; any other parent throws ClassCastException.
        View v = parent instanceof View ? ((View) parent).findViewById(id) : ((MainActivity) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<Double, Double> chart(View chart) throws Exception {
        // Reading by field name ties this helper to MyChartView's private mMap; renaming that
        // field makes every chart assertion throw.
        Field f = MyChartView.class.getDeclaredField("mMap");
        f.setAccessible(true);
        return (Map<Double, Double>) f.get(chart);
    }

}

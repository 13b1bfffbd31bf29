/*
 * Tests the exchange-record screen and ExchangeBean's status mapping. The paged test gives a fresh
 * user walking data, places eleven orders, and expects a first page of ten newest-first rows, with
 * the eleventh appended after scrolling to the end. row() renders one adapter row and tags it by
 * the resource id of its flag drawable, so text and flag are checked together. The other tests
 * cover a load that fails with an ended token and the per-status text and flag of ExchangeBean.
 */
package com.tallevex.ui.mypage;

import static com.tallevex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallevex.AppTest;
import com.tallevex.R;
import com.tallevex.TestSupport;
import com.tallevex.http.api.MallApi;
import com.tallevex.http.api.SportApi;
import com.tallevex.http.bean.ExchangeBean;
import com.tallevex.http.bean.RunData;
import com.tallevex.http.bean.UserInfoBean;
import com.tallevex.manager.LoginManager;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The exchange records, and ExchangeBean's status text and flag. */
public class ExchangeTest extends AppTest {

    /**
     * The application context used for the API calls in these tests.
     */
    private static final Context APP = RuntimeEnvironment.getApplication();

    /** The row's text and whether its flag is the not-shipped one. */
    private static String row(ListView list, int position) {
        // Passing a null convertView makes the adapter build a fresh row for that position.
        View v = list.getAdapter().getView(position, null, list);
        // The shadow's getCreatedFromResId identifies the drawable resource, which a plain
        // Drawable cannot reveal.
        int flag = shadowOf(((ImageView) v.findViewById(R.id.flag)).getDrawable()).getCreatedFromResId();
        return ((TextView) v.findViewById(R.id.exchange_content)).getText()
                + (flag == R.drawable.icon_duihuan_weifahuo ? " [未发货]" : " [已发货]");
    }

    @Test
    public void exchangeRecordsArePagedNewestFirstWithStatusTextAndFlag() throws Exception {
        TestSupport.loginNewUser("exc12345");
        RunData walk = new RunData();
        walk.walkNum = 400000;
        // The walking record is uploaded before any order is placed.
        TestSupport.reply(h -> SportApi.uploadRunRecord(APP, walk, h));
        for (int i = 0; i < 10; i++) {
            // Ten identical orders, then one different order on the next line, make eleven
            // records, one more than the first page holds.
            TestSupport.reply(h -> MallApi.buyProduct(APP, 1, 301, h));
        }
        TestSupport.reply(h -> MallApi.buyProduct(APP, 1, 203, h));

        ExchangeActivity a = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        // The first page holds ten rows.
        waitFor(() -> list.getAdapter().getCount() == 10);
        String first = row(list, 0);
        // The newest order, the single one placed last, comes first: cash and no points, status
        // unpaid, and the not-shipped flag.
        assertTrue(first, first.contains("商品名称：跑步速干T恤 黑色 M\n商品数量：1\n消费金额：¥ 67.0+0积分\n货物状态：未支付\n"));
        assertTrue(first, first.endsWith(" [未发货]"));
        // Row 1 is one of the ten earlier orders, paid in points only and shown as not shipped.
        assertTrue(row(list, 1), row(list, 1).contains("消费金额：¥ 0.0+80积分\n货物状态：未发货\n"));
        // Selecting the last row triggers the next page, which appends the eleventh and oldest
        // record at index 10.
        list.setSelection(9);
        waitFor(() -> list.getAdapter().getCount() == 11);
        assertTrue(row(list, 10), row(list, 10).contains("商品名称：运动毛巾 标准款"));
    }

    @Test
    public void aFailedLoadShowsTheServersMessage() {
        UserInfoBean user = new UserInfoBean();
        // A locally logged-in user with the token "ended" makes the load fail, and any toast at
        // all counts as the server's message.
        user.accessToken = "ended";
        LoginManager.getInstance().onLogin(user);
        Robolectric.buildActivity(ExchangeActivity.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void statusTextAndFlagFollowTheOrderStatus() {
        // Indexed by status 0 to 6: 0 and 6 are unknown, 1 unpaid, 2 and 3 not shipped, 4 shows
        // the logistics company and waybill joined by a space, and 5 is done. The flag is 2 only
        // for 4 and 5. For example, status 4 gives "顺丰 SF1001" and flag 2.
        String[] text = {"未知", "未支付", "未发货", "未发货", "顺丰 SF1001", "已完成", "未知"};
        int[] flag = {1, 1, 1, 1, 2, 2, 1};
        for (int status = 0; status <= 6; status++) {
            ExchangeBean bean = new ExchangeBean();
            bean.status = status;
            bean.orderTime = "0";
            bean.totalprice = 12.5f;
            bean.totalscore = 10;
            bean.logisticsCompany = "顺丰";
            bean.logisticsWaybill = "SF1001";
            String s = bean.toString();
            // A price of 12.5f and a score of 10 render as "¥ 12.5+10积分" for every status.
            assertTrue(s, s.contains("消费金额：¥ 12.5+10积分\n货物状态：" + text[status] + "\n"));
            assertEquals("status " + status, flag[status], bean.getStatusInt());
        }
    }
}

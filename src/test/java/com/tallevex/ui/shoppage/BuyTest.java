/*
 * Drives the product page, its buy dialog and the pay screen through Robolectric, then checks the
 * resulting order through the exchange-record API. The helpers run in a fixed order. detail()
 * opens a product and waits for it, buy() opens the dialog and tag() picks property values.
 * order() submits the order and turns the recorded result intent into a real PayActivity, and
 * pay() taps a channel and waits for the result panel. bean() reaches into the loaded product so a
 * test can change its stock or validity window on the client alone.
 */
package com.tallevex.ui.shoppage;

import static com.tallevex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tallevex.AppTest;
import com.tallevex.R;
import com.tallevex.TestSupport;
import com.tallevex.http.api.AddressApi;
import com.tallevex.http.api.MallApi;
import com.tallevex.http.api.UserApi;
import com.tallevex.http.bean.AddressBean;
import com.tallevex.http.bean.ExchangeBean;
import com.tallevex.http.bean.ExchangeResponse;
import com.tallevex.http.bean.ProductDetailBean;
import com.tallevex.http.bean.RegisterResponse;
import com.tallevex.manager.LoginManager;
import com.tallevex.pay.PayApiResult;
import com.tallevex.ui.mypage.ExchangeActivity;

import com.tallevex.util.DateUtils;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying from the product page, and the rules of the buy dialog and validity window. */
public class BuyTest extends AppTest {

    /**
     * Reads a view's text by id; the cast throws ClassCastException if the id is not a TextView,
     * so a layout mix-up shows up as a test error.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The same lookup on the dialog's own view tree, because dialog views live in a separate
     * window that the activity's findViewById does not search.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static GoodsDetailActivity detail(int id) {
        // setup() takes the activity through create, start and resume and makes it visible. The
        // helper then waits until the name view has text, which the tests take as the sign that
        // the detail for EXTRA_ID is bound.
        GoodsDetailActivity a = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent().putExtra(GoodsDetailActivity.EXTRA_ID, id)).setup().get();
        waitFor(() -> text(a, R.id.name).length() > 0);
        return a;
    }

    /** Opens the buy dialog from the product page. */
    private static Dialog buy(GoodsDetailActivity a) {
        a.findViewById(R.id.btn_exchange).performClick();
        // getLatestDialog is the most recently created dialog. A null result also fails the
        // instanceof check, so a click that opened nothing fails here too.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof BuyDialog && d.isShowing());
        return d;
    }

    private static void tag(Dialog d, String value) {
        ViewGroup rows = d.findViewById(R.id.content_tags);
        // Walks every property row's tag cloud and clicks the first tag whose text equals value
        // exactly.
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup cloud = rows.getChildAt(i).findViewById(R.id.tagcloud);
            for (int j = 0; j < cloud.getChildCount(); j++) {
                if (((TextView) cloud.getChildAt(j)).getText().toString().equals(value)) {
                    cloud.getChildAt(j).performClick();
                    return;
                }
            }
        }
        // Failing loudly when no tag matches keeps a renamed value from silently leaving a
        // property unchosen.
        throw new AssertionError("no tag " + value);
    }

    private static PayActivity order(GoodsDetailActivity a, Dialog d) {
        // Buy is asynchronous: the product page later starts PayActivity for a result, which
        // Robolectric records rather than launches, so the test polls the shadow for it.
        d.findViewById(R.id.btn_buy).performClick();
        // The one-element array lets the lambda store the polled intent, since a Java lambda can
        // only capture effectively final locals.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
        assertEquals(PayActivity.class.getName(), started[0].intent.getComponent().getClassName());
        // A successful order must also dismiss the dialog.
        assertTrue(!d.isShowing());
        // Builds the pay screen from the exact intent the product page sent, so it receives the
        // same extras.
        return Robolectric.buildActivity(PayActivity.class, started[0].intent).setup().get();
    }

    private static void pay(PayActivity p, int button) {
        // The payment outcome arrives later, so the helper waits for the result layout to become
        // visible before the caller reads ret_txt.
        p.findViewById(button).performClick();
        waitFor(() -> p.findViewById(R.id.pay_result_layout).getVisibility() == View.VISIBLE);
    }

    private static ProductDetailBean bean(GoodsDetailActivity a) throws Exception {
        // mDetailBean is private, so reflection is the only way to edit the product the page
        // already holds.
        Field held = GoodsDetailActivity.class.getDeclaredField("mDetailBean");
        held.setAccessible(true);
        return (ProductDetailBean) held.get(a);
    }

    private static ExchangeBean lastOrder() {
        // Fetches page 0 of up to 10 exchange records and treats the first entry as the order just
        // placed.
        String body = TestSupport.reply(h -> MallApi.getExchangeRecord(RuntimeEnvironment.getApplication(), 0, 10, h));
        return new Gson().fromJson(body, ExchangeResponse.class).data.content.get(0);
    }

    @Test
    public void moneyOrderIsLeftUnpaidByWeixinAndAlipayAndCanBeRetried() throws Exception {
        TestSupport.loginNewUser("buy12345");
        GoodsDetailActivity a = detail(2);
        // Product 2 costs 59.00 with 0 points and 8.00 freight per order; the totals below are
        // built from these figures.
        assertEquals("跑步速干T恤", text(a, R.id.name));
        assertEquals("¥59.00 + 0积分", text(a, R.id.price));
        assertEquals("运费 ¥8.00", text(a, R.id.freight));
        Dialog d = buy(a);
        tag(d, "黑色");
        tag(d, "L");
        // One plus click raises the quantity from 1 to 2, so the total is 2 × 59.00 + 8.00 =
        // 126.00, and the points stay 0.
        d.findViewById(R.id.btn_plus).performClick();
        assertEquals("¥126.00 + 0积分", text(d, R.id.total_price));

        PayActivity p = order(a, d);
        assertEquals("¥126.00 + 0积分", text(p, R.id.pay_price));
        // Paying this money order through the first channel ends in 支付失败, and the right button
        // becomes 继续支付.
        pay(p, R.id.btn_weixin);
        assertEquals("支付失败", text(p, R.id.ret_txt));
        assertEquals("继续支付", text(p, R.id.btn_right));
        // 继续支付 hides the result panel and returns to the channel choice, so the second channel can
        // be tried on the same order.
        p.findViewById(R.id.btn_right).performClick();
        assertEquals(View.GONE, p.findViewById(R.id.pay_result_layout).getVisibility());
        pay(p, R.id.btn_zhifubao);
        assertEquals("支付失败", text(p, R.id.ret_txt));

        // The name is the product name followed by each chosen value, separated by spaces. The
        // order holds 2 items at 126 including freight, and it is still status 1 after both
        // failures; the paid order in the next test reaches 2.
        ExchangeBean o = lastOrder();
        assertEquals("跑步速干T恤 黑色 L", o.name);
        assertEquals(2, o.num);
        assertEquals(126f, o.totalprice, 0.001);
        assertEquals(1, o.status);
    }

    @Test
    public void pointsOnlyOrderShowsPaidAndLeadsToMyExchanges() throws Exception {
        TestSupport.loginNewUser("buy12345");
        // The address is stored before the dialog opens. Only the province and city codes are
        // sent, and the dialog shows their names joined to the street.
        AddressBean address = new AddressBean();
        address.linkman = "王五";
        address.phonesn = "13700000000";
        address.detailAddress = "江南大道2号";
        address.provinceCode = 330000;
        address.cityCode = 330100;
        TestSupport.reply(h -> AddressApi.uploadAddress(RuntimeEnvironment.getApplication(), address, h));
        GoodsDetailActivity a = detail(3);
        Dialog d = buy(a);
        // The address fills in after the dialog shows, so it is polled; the two codes come back as
        // 浙江省 and 杭州市 ahead of 江南大道2号.
        waitFor(() -> "浙江省杭州市江南大道2号".equals(text(d, R.id.address)));
        assertEquals("王五", text(d, R.id.name));
        // Choosing 标准款 is enough to buy product 3, whose total is ¥0.00 + 80积分: no money and no
        // freight.
        tag(d, "标准款");
        assertEquals("¥0.00 + 80积分", text(d, R.id.total_price));
        PayActivity p = order(a, d);
        // An order that costs no money reports 支付成功 here, unlike the money order in the first
        // test.
        pay(p, R.id.btn_weixin);
        assertEquals("支付成功", text(p, R.id.ret_txt));
        // The local profile already reflects the 80 points spent, leaving 20.
        assertEquals(20, LoginManager.getInstance().getUserInfo().bonusPoint);
        p.findViewById(R.id.btn_right).performClick();
        assertEquals(ExchangeActivity.class.getName(),
                shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        p.findViewById(R.id.btn_left).performClick();
        assertTrue(p.isFinishing());

        // The server agrees with the client: the order is paid (status 2) and the balance is 20.
        assertEquals(2, lastOrder().status);
        String me = TestSupport.reply(h -> UserApi.getUserInfo(RuntimeEnvironment.getApplication(), h));
        assertEquals(20, new Gson().fromJson(me, RegisterResponse.class).data.bonusPoint);
    }

    @Test
    public void buyingBeforeEveryPropertyIsChosenOnlyAsksForIt() throws Exception {
        TestSupport.loginNewUser("buy12345");
        GoodsDetailActivity a = detail(2);
        Dialog d = buy(a);
        // With no property chosen, buy only shows the 请选择颜色尺码 toast.
        d.findViewById(R.id.btn_buy).performClick();
        assertEquals("请选择颜色尺码", ShadowToast.getTextOfLatestToast());
        tag(d, "黑色");
        // The toast record is cleared so that the next assertion proves a new toast appeared, not
        // the earlier one still counted as latest.
        ShadowToast.reset();
        d.findViewById(R.id.btn_buy).performClick();
        assertEquals("请选择颜色尺码", ShadowToast.getTextOfLatestToast());
        // The dialog stays open, no pay screen is started and no exchange record exists, so an
        // incomplete choice never reaches the server.
        assertTrue(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        String body = TestSupport.reply(h -> MallApi.getExchangeRecord(RuntimeEnvironment.getApplication(), 0, 10, h));
        assertEquals(0, new Gson().fromJson(body, ExchangeResponse.class).data.totalElements);
    }

    @Test
    public void dialogMatchesVariantsByEveryChosenValueClampsTheQuantityAndTotalsWithFreight() throws Exception {
        TestSupport.loginNewUser("buy12345");
        // only the white variants are never bought by any test
        GoodsDetailActivity a = detail(2);
        Dialog d = buy(a);
        tag(d, "白色");
        // With only the colour picked, the stock shown is 7 for white across its sizes; the tip
        // quotes each chosen value.
        assertEquals("库存 7 件", text(d, R.id.left_num));
        assertEquals("已选择  '白色' ", text(d, R.id.choose_tip));
        tag(d, "M");
        assertEquals("库存 3 件", text(d, R.id.left_num));
        EditText count = d.findViewById(R.id.buy_num);
        // Typing 4 above the M stock of 3 is clamped back to 3 at once.
        count.setText("4");
        assertEquals("3", count.getText().toString());
        // 3 × 59.00 + 8.00 freight = 185.00.
        assertEquals("¥185.00 + 0积分", text(d, R.id.total_price));
        d.findViewById(R.id.btn_plus).performClick();
        assertEquals("3", count.getText().toString());
        // The lower bound is 1: typing 0 becomes 1, and minus cannot go below it.
        count.setText("0");
        assertEquals("1", count.getText().toString());
        d.findViewById(R.id.btn_minus).performClick();
        assertEquals("1", count.getText().toString());
        // 1 × 59.00 + 8.00 = 67.00.
        assertEquals("¥67.00 + 0积分", text(d, R.id.total_price));
        tag(d, "L");
        assertEquals("库存 4 件", text(d, R.id.left_num));
        // A count that was valid for L (stock 4) is clamped again to 3 when M is picked, so
        // switching variants re-checks the entered number.
        count.setText("4");
        tag(d, "M");
        assertEquals("3", count.getText().toString());
        // This changes only the client's copy of the second variant, which the result shows is
        // white L. With its stock at 0, typing 2 gives 1, because the floor of 1 wins over zero
        // stock.
        bean(a).products.get(1).inventoryNum = 0;
        tag(d, "L");
        count.setText("2");
        assertEquals("1", count.getText().toString());
    }

    @Test
    public void badLinksCloseAndBuyingBeforeTheProductLoadsDoesNothing() {
        // A goods link whose id is not a number, and an activity link with no id, each finish
        // their screen instead of showing an empty page.
        for (String link : new String[]{"tallevex://goods?id=x", "tallevex://act"}) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            Class<? extends Activity> screen = link.contains("goods") ? GoodsDetailActivity.class : ActActivity.class;
            assertTrue(link, Robolectric.buildActivity(screen, view).setup().get().isFinishing());
        }
        // Clicks buy right after setup without waiting for the detail; the test passes as long as
        // this does not throw.
        Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra(GoodsDetailActivity.EXTRA_ID, 2))
                .setup().get().findViewById(R.id.btn_exchange).performClick();
    }

    @Test
    public void aFailedPaymentQueryShowsFailure() throws Exception {
        TestSupport.loginNewUser("buy12345");
        // Opens the pay screen with order number "none", which no order carries, and delivers a
        // PayApiResult through callback as the payment flow would.
        PayActivity p = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("orderno", "none")).setup().get();
        p.callback(new PayApiResult(0, ""));
        // The status query for that order fails, and the screen must still end on 支付失败.
        waitFor(() -> p.findViewById(R.id.pay_result_layout).getVisibility() == View.VISIBLE);
        assertEquals("支付失败", text(p, R.id.ret_txt));
    }

    @Test
    public void validityWindowIsShownAndOnlyBuyableInsideIt() throws Exception {
        TestSupport.loginNewUser("buy12345");
        GoodsDetailActivity a = detail(4);
        // Today's local midnight in epoch ms, where product 4's validity window starts.
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // 30 * 24 * 3600 = 2,592,000 fits in an int. The trailing 1000L makes the product
        // 2,592,000,000 a long, which is past Integer.MAX_VALUE.
        assertEquals("有效期 " + DateUtils.timeMillisToDateString(today) + " 至 "
                + DateUtils.timeMillisToDateString(today + 30 * 24 * 3600 * 1000L), text(a, R.id.expire_time));
        assertEquals(View.VISIBLE, a.findViewById(R.id.expire_time).getVisibility());
        Dialog d = buy(a);
        d.dismiss();
        // Product 3 has no window, so its validity line is hidden.
        assertEquals(View.GONE, detail(3).findViewById(R.id.expire_time).getVisibility());

        // All three windows leave now outside them: one starts in an hour (3600000 ms), one ended
        // an hour ago, and one has an empty start and ended an hour ago. Each is written into the
        // loaded product, so the buy click checks the window on the client.
        ProductDetailBean bean = bean(a);
        long now = System.currentTimeMillis();
        for (String[] window : new String[][]{{"" + (now + 3600000), "" + (now + 7200000)},
                {"" + (now - 7200000), "" + (now - 3600000)}, {"", "" + (now - 3600000)}}) {
            bean.validityStart = window[0];
            bean.validityEnd = window[1];
            a.findViewById(R.id.btn_exchange).performClick();
            assertEquals("不在有效期内！", ShadowToast.getTextOfLatestToast());
            assertTrue(!d.isShowing());
        }

        // a seckill product is valid today, once per user
        TestSupport.reply(h -> MallApi.buyProduct(RuntimeEnvironment.getApplication(), 1, 102, h));
        // This user already bought product 1 once through the API just above, so the buy button
        // now answers 已兑换.
        detail(1).findViewById(R.id.btn_exchange).performClick();
        assertEquals("已兑换", ShadowToast.getTextOfLatestToast());
    }
}

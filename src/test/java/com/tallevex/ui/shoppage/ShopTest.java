/*
 * Opens the main screen on the shop tab and checks the product grid, the two product tabs, banners
 * and the activities list. The grid adapter mixes null positions with products, so names() reads
 * only the non-null items, and in these tests real products start at position 6. The header
 * RadioGroup and the docked copy that appears on scroll are kept in step. Each product tab keeps
 * the list it loaded, so a switch shows it without waiting. Idling the main looper after tab and
 * scroll changes runs posted UI work before the assertions read views.
 */
package com.tallevex.ui.shoppage;

import static com.tallevex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tallevex.AppTest;
import com.tallevex.R;
import com.tallevex.TestSupport;
import com.tallevex.http.bean.ActiveBean;
import com.tallevex.http.bean.ProductBean;
import com.tallevex.ui.MainActivity;
import com.tallevex.ui.mypage.ExchangeActivity;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The shop tab, and the rules of its product tabs. */
public class ShopTest extends AppTest {

    private MainActivity openShop() throws Exception {
        TestSupport.loginNewUser("shop1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 2 is the shop; idling runs the work the tab switch posted, so the shop views exist
        // when the caller looks them up.
        main.setTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The names the product grid shows, in order. */
    private static List<String> names(GridView grid) {
        // Skips null items, which the adapter holds besides the products, so the list holds
        // product names only.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item != null) {
                out.add(((ProductBean) item).name);
            }
        }
        return out;
    }

    @Test
    public void shopTabShowsPointsProductsDockedTabsAndOpensProductLogAndActivities() throws Exception {
        MainActivity main = openShop();
        GridView grid = main.findViewById(R.id.shop_list);
        // The tab shown first has two products, so this waits for that first load.
        waitFor(() -> names(grid).size() == 2);
        assertEquals("我的积分 100", ((TextView) main.findViewById(R.id.my_point)).getText().toString());

        // the regular tab, picked in the header, also checks the docked copy
        RadioGroup header = main.findViewById(R.id.radio_group);
        RadioGroup dock = main.findViewById(R.id.dock_radio_group);
        // Picking the regular tab in the header also checks button id 1 in the dock, and it hides
        // the seckill countdown.
        header.getChildAt(1).performClick();
        assertEquals(List.of("跑步速干T恤", "运动毛巾", "健身房体验券"), names(grid));
        assertEquals(1, dock.getCheckedRadioButtonId());
        assertEquals(View.GONE, main.findViewById(R.id.miaosha_txt).getVisibility());

        // Scrolling to position 8 shows the docked tab bar and scrolling back to 0 hides it. Each
        // check comes after an idle because the scroll is handled on the main looper.
        grid.setSelection(8);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dock.getVisibility());
        grid.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dock.getVisibility());

        // Position 6 + 1 is the second product on the regular tab, which must open the detail page
        // with id 3.
        grid.performItemClick(null, 6 + 1, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getIntExtra(GoodsDetailActivity.EXTRA_ID, -1));

        main.findViewById(R.id.btn_exchange_log).performClick();
        assertEquals(ExchangeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the second banner links to activity 1
        ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(1);
        // The banner's pager child holds one view per banner, and there are two.
        waitFor(() -> pager.getChildCount() == 2);
        pager.getChildAt(0).performClick();
        assertEquals("tallevex://goods?id=1", shadowOf(main).getNextStartedActivity().getDataString());
        pager.getChildAt(1).performClick();
        // Resolving through the package manager checks that the link really routes to ActActivity
        // by the manifest, not just that some intent was sent.
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(ActActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        ActActivity linked = Robolectric.buildActivity(ActActivity.class, link).setup().get();
        // The linked activity loads its content by id, so it is polled; the title then comes from
        // that content.
        waitFor(() -> ((TextView) linked.findViewById(R.id.content)).getText().length() > 0);
        assertEquals("春季万步挑战赛", linked.getTitle().toString());

        // the activities list
        ((RadioGroup) main.findViewById(R.id.shop_page_tabs)).check(R.id.tab_active);
        assertEquals(View.VISIBLE, main.findViewById(R.id.active_widget).getVisibility());
        ListView acts = main.findViewById(R.id.active_list);
        // Position 2 is the third activity in the list.
        waitFor(() -> acts.getAdapter().getCount() >= 3);
        acts.performItemClick(null, 2, 2);
        Intent act = shadowOf(main).getNextStartedActivity();
        // The ActiveBean travels whole as the serializable "data" extra, so the screen built from
        // it shows its content with no wait.
        assertEquals("周末夜跑团", ((ActiveBean) act.getSerializableExtra("data")).title);
        ActActivity shown = Robolectric.buildActivity(ActActivity.class, act).setup().get();
        assertEquals("每周六晚七点集合，一起跑五公里。",
                ((TextView) shown.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void eachProductTabKeepsItsOwnPageAndTheSeckillTabCountsDownToTodaysSession() throws Exception {
        MainActivity main = openShop();
        GridView grid = main.findViewById(R.id.shop_list);
        waitFor(() -> names(grid).size() == 2);
        // The seckill tab is shown first; its first product, at position 6, carries the qiang
        // badge.
        assertEquals(List.of("运动水壶", "竞速跳绳"), names(grid));
        View badge = grid.getAdapter().getView(6, null, grid).findViewById(R.id.qiang);
        assertEquals(View.VISIBLE, badge.getVisibility());

        TextView ms = main.findViewById(R.id.miaosha_txt);
        // The session ends one second before tomorrow's midnight, at 23:59:59 today.
        long end = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1000;
        String text = ms.getText().toString();
        assertTrue(text, text.startsWith("距本场结束还剩 "));
        // The last 8 characters are HH:MM:SS; for example, 05:30:12 gives ((5 × 60 + 30) × 60 +
        // 12) × 1000 = 19,812,000 ms. The 3000 ms margin absorbs the time between rendering and
        // this check.
        String[] hms = text.substring(text.length() - 8).split(":");
        long left = ((Long.parseLong(hms[0]) * 60 + Long.parseLong(hms[1])) * 60 + Long.parseLong(hms[2])) * 1000;
        assertTrue(text, Math.abs(end - System.currentTimeMillis() - left) < 3000);
        // Three coloured spans, the first starting at the hours digits, 8 characters from the end.
        ForegroundColorSpan[] red = ((Spanned) ms.getText()).getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(3, red.length);
        assertEquals(text.length() - 8, ((Spanned) ms.getText()).getSpanStart(red[0]));

        // both tabs loaded all of their one page; the regular one was stored, not shown
        ViewGroup footer = (ViewGroup) grid.getAdapter().getView(grid.getAdapter().getCount() - 2, null, grid);
        assertEquals("没有更多了", ((TextView) footer.getChildAt(0)).getText().toString());
        RadioGroup dock = main.findViewById(R.id.dock_radio_group);
        // A pick in the dock is mirrored into the header, and the stored regular list shows at
        // once.
        dock.getChildAt(1).performClick();
        assertEquals(List.of("跑步速干T恤", "运动毛巾", "健身房体验券"), names(grid));
        assertEquals(1, ((RadioGroup) main.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
        // Switching back restores the seckill list and makes its countdown visible again.
        dock.getChildAt(0).performClick();
        assertEquals(List.of("运动水壶", "竞速跳绳"), names(grid));
        assertEquals(View.VISIBLE, ms.getVisibility());
    }
}

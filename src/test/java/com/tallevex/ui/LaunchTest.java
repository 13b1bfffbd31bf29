/*
 * Starts SplashActivity in three states and follows the intent it records to the next screen. When
 * logged out, the skip button is hidden, the boot screen list is fetched and cached in MySettings,
 * and after three seconds the login guide starts. With a stored user and a cached list, skip leads
 * to MainActivity, whose four tabs are checked. A cached entry with link_url leads MainActivity to
 * open that link. Each next screen is built from the recorded intent, since Robolectric does not
 * launch it.
 */
package com.tallevex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tallevex.AppTest;
import com.tallevex.R;
import com.tallevex.TestSupport;
import com.tallevex.http.bean.UserInfoBean;
import com.tallevex.manager.LoginManager;
import com.tallevex.preference.MySettings;
import com.tallevex.preference.PreferencesManager;
import com.tallevex.ui.logregpage.LoginGuideActivity;
import com.tallevex.ui.mainpage.MainFragment;
import com.tallevex.ui.mypage.MineFragment;
import com.tallevex.ui.rankpage.RankFragment;
import com.tallevex.ui.shoppage.ShopFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The launcher screen and the screen it leads to. */
public class LaunchTest extends AppTest {

    @Test
    public void loggedOutLaunchShowsDefaultImageThenLoginGuideAndCachesBootScreens() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.btn_skip).getVisibility());

        final MySettings settings = (MySettings) PreferencesManager.getSettings();
        // The list arrives asynchronously, so the settings are polled until the cache is filled.
        TestSupport.waitFor(() -> !TextUtils.isEmpty(settings.bootScreenList));
        assertTrue(settings.bootScreenList.contains("tallevex://"));

        // Advances the main looper's clock by 3 s, so the delayed move to the next screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginGuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedUserSkipsCachedBootScreensToMainActivityWithFourTabs() {
        UserInfoBean user = new UserInfoBean();
        user.mobile = TestSupport.newMobile();
        user.accessToken = "none";
        LoginManager.getInstance().onLogin(user);
        MySettings settings = (MySettings) PreferencesManager.getSettings();
        settings.bootScreenList = "{\"data\":[{\"url\":\"http://127.0.0.1:18080/img/a.png\"}]}";
        // Synced before the activity is built, so SplashActivity reads this list when it starts.
        settings.sync();

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        View skip = controller.get().findViewById(R.id.btn_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        // Runs the work posted by the click before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Class<?>[] expected = {MainFragment.class, RankFragment.class, ShopFragment.class, MineFragment.class};
        for (int i = 0; i < expected.length; i++) {
            main.setTab(i);
            // The fragment switch is committed only after the looper idles, so the lookup waits
            // for that.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
            assertEquals(expected[i], shown.getClass());
            // A created view shows that the fragment went through onCreateView and was not only
            // attached.
            assertFalse(shown.getView() == null);
        }
    }

    @Test
    public void bannerWithLinkOpensTheLinkInMainActivity() {
        UserInfoBean user = new UserInfoBean();
        user.accessToken = "none";
        LoginManager.getInstance().onLogin(user);
        MySettings settings = (MySettings) PreferencesManager.getSettings();
        settings.bootScreenList = "{\"data\":[{\"url\":\"http://127.0.0.1:18080/img/b.png\","
                + "\"link_url\":\"tallevex://act?id=1\"}]}";
        settings.sync();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The banner is searched for its first clickable ImageView rather than looked up by id.
        clickableImage(splash.findViewById(R.id.banner)).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // MainActivity is expected to open the link as ACTION_VIEW as soon as it is set up.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("tallevex://act?id=1", view.getDataString());

        // a link no installed app opens is passed over
        shadowOf(main.getApplication()).checkActivities(true);
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("link_url", "nowhere://x")).setup();
    }

    /**
     * Searches depth-first in child order. A view is returned if it is an ImageView with a click
     * listener; a leaf that is not a group gives null; a group gives its first match, or null.
     */
    private static View clickableImage(View view) {
        if (view instanceof ImageView && view.hasOnClickListeners()) {
            return view;
        }
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = clickableImage(group.getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

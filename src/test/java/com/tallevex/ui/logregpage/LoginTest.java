/*
 * Drives the login, reset and bind screens with Robolectric against the live server. Accounts are
 * made with TestSupport.loginNewUser and then dropped locally with setUserInfo(null), so the
 * server knows the number but the app is logged out. Each screen is built from the intent the
 * previous one recorded. page finds a pager page by class, type fills a field, bindScreen waits
 * for the bind screen, and assertCodeCountsDownFromSixty checks the code button's timer by
 * advancing the main looper's clock. Server outcomes are awaited with TestSupport.waitFor because
 * replies arrive asynchronously.
 */
package com.tallevex.ui.logregpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tallevex.AppTest;
import com.tallevex.R;
import com.tallevex.TestSupport;
import com.tallevex.http.api.UserApi;
import com.tallevex.http.bean.RegisterResponse;
import com.tallevex.manager.LoginManager;
import com.tallevex.ui.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Log in, the forgotten password, WeChat / Weibo sign-in and the reset form's checks. */
public class LoginTest extends AppTest {

    @Test
    public void wrongPasswordShowsServerMessageRightOneOpensMain() throws Exception {
        String mobile = TestSupport.loginNewUser("right-pw").mobile;
        // Clearing only the local user leaves the account on the server for the form to log in to.
        LoginManager.getInstance().setUserInfo(null);
        // a login screen left with back does not open the app on a later login
        LoginActivity left = Robolectric.buildActivity(LoginActivity.class).setup().pause().stop().destroy().get();

        LoginGuideActivity guide = Robolectric.buildActivity(LoginGuideActivity.class).setup().get();
        // The guide's login button records a start of LoginActivity, which is then built from that
        // intent.
        guide.findViewById(R.id.btn_login).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(guide).getNextStartedActivity()).setup().get();
        // The pager opens on page 0, the login form.
        assertEquals(0, ((ViewPager) login.findViewById(R.id.viewpager)).getCurrentItem());
        LoginWidget form = page(login, LoginWidget.class);
        type(form, R.id.edit_mobile, mobile);
        type(form, R.id.edit_password, "wrong-pw");
        form.findViewById(R.id.btn_login).performClick();
        // The rejection shows the server's message as a toast and leaves the app logged out.
        TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginManager.getInstance().isLogin());

        type(form, R.id.edit_password, "right-pw");
        form.findViewById(R.id.btn_login).performClick();
        // Success finishes the login screen and records MainActivity as the next start.
        TestSupport.waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The server accepting getUserInfo shows that the token from the login was stored.
        assertEquals(mobile, new Gson().fromJson(TestSupport.reply(h -> UserApi.getUserInfo(login, h)),
                RegisterResponse.class).data.mobile);
        // The destroyed screen recorded no start.
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordResetsItAndLogsIn() throws Exception {
        String mobile = TestSupport.loginNewUser("old-pw").mobile;
        LoginManager.getInstance().setUserInfo(null);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        page(login, LoginWidget.class).findViewById(R.id.txt_forget_pwd).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPwdActivity.class.getName(), next.getComponent().getClassName());
        ForgetPwdActivity reset = Robolectric.buildActivity(ForgetPwdActivity.class, next).setup().get();
        assertEquals("找回密码", ((TextView) reset.findViewById(R.id.title_bar_title)).getText().toString());

        type(reset.getWindow().getDecorView(), R.id.edit_mobile, mobile);
        final TextView getCode = reset.findViewById(R.id.txt_get_code);
        getCode.performClick();
        // The button shows 60 once the server has accepted the request, so the code can be read
        // next.
        TestSupport.waitFor(() -> "获取验证码(60)".equals(getCode.getText().toString()));
        type(reset.getWindow().getDecorView(), R.id.edit_code, TestSupport.smsCode(mobile));
        type(reset.getWindow().getDecorView(), R.id.edit_password, "new-pw");
        reset.findViewById(R.id.btn_commit).performClick();

        // Finishing the reset also logs in, finishes the login screen behind it and starts
        // MainActivity.
        TestSupport.waitFor(reset::isFinishing);
        assertEquals(mobile, LoginManager.getInstance().getUserInfo().mobile);
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // The server now accepts the new password.
        assertEquals(mobile, new Gson().fromJson(TestSupport.reply(h -> UserApi.login(reset, mobile, "new-pw", h)),
                RegisterResponse.class).data.mobile);
    }

    @Test
    public void resetChecksPhoneThenCodeAndCodeCountsDownFromSixty() throws Exception {
        String mobile = TestSupport.loginNewUser("pw").mobile;
        ForgetPwdActivity reset = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        View screen = reset.getWindow().getDecorView();
        View commit = reset.findViewById(R.id.btn_commit);
        // Dropping the first digit leaves 10 digits, so the phone message shows even though a code
        // is filled in: the phone is checked first.
        type(screen, R.id.edit_mobile, mobile.substring(1));
        type(screen, R.id.edit_code, "123456");
        commit.performClick();
        assertEquals("请输入正确的11位手机号", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.edit_mobile, mobile);
        // With a valid phone and an empty code, the code message follows.
        type(screen, R.id.edit_code, "");
        commit.performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // an unknown number: the server refuses and the button comes back at once
        final TextView getCode = reset.findViewById(R.id.txt_get_code);
        // A fresh number is unknown to the server.
        type(screen, R.id.edit_mobile, TestSupport.newMobile());
        getCode.performClick();
        // The button is disabled at the click, before any reply, and is enabled again when the
        // refusal arrives.
        assertFalse(getCode.isEnabled());
        TestSupport.waitFor(getCode::isEnabled);
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.edit_mobile, mobile);
        assertCodeCountsDownFromSixty(getCode);
    }

    @Test
    public void weixinAndWeiboSignInBindAPhoneThenLogStraightIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginWidget form = page(login, LoginWidget.class);
        // The weixin button is expected to start BindPhoneActivity with from set to TYPE_WEIXIN.
        form.findViewById(R.id.btn_weixin).performClick();
        BindPhoneActivity bind = bindScreen(login, BindPhoneActivity.TYPE_WEIXIN);

        String mobile = TestSupport.newMobile();
        type(bind.getWindow().getDecorView(), R.id.edit_mobile, mobile);
        final TextView getCode = bind.findViewById(R.id.txt_get_code);
        getCode.performClick();
        TestSupport.waitFor(() -> "获取验证码(60)".equals(getCode.getText().toString()));
        type(bind.getWindow().getDecorView(), R.id.edit_code, TestSupport.smsCode(mobile));
        type(bind.getWindow().getDecorView(), R.id.edit_password, "bind-pw");
        bind.findViewById(R.id.btn_commit).performClick();
        // With the form otherwise complete, committing without the agreement box checked stops at
        // the agreement toast.
        assertEquals("请阅读并同意《用户注册协议》", ShadowToast.getTextOfLatestToast());
        ((CheckBox) bind.findViewById(R.id.cbx_agree)).setChecked(true);
        bind.findViewById(R.id.btn_commit).performClick();
        TestSupport.waitFor(bind::isFinishing);
        // Binding logs in, finishes the login screen and starts MainActivity.
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(mobile, LoginManager.getInstance().getUserInfo().mobile);

        // Weibo: the number is registered, so it binds with its password and no code
        LoginManager.getInstance().setUserInfo(null);
        form.findViewById(R.id.btn_weibo).performClick();
        bind = bindScreen(login, BindPhoneActivity.TYPE_WEIBO);
        type(bind.getWindow().getDecorView(), R.id.edit_mobile, mobile);
        // For a number that is already registered, asking for a code hides the code row instead of
        // starting the countdown.
        bind.findViewById(R.id.txt_get_code).performClick();
        final View codeRow = bind.findViewById(R.id.code_layout);
        TestSupport.waitFor(() -> codeRow.getVisibility() == View.GONE);
        assertEquals("已注册，可以直接绑定，不需要验证码", ShadowToast.getTextOfLatestToast());
        type(bind.getWindow().getDecorView(), R.id.edit_password, "bind-pw");
        ((CheckBox) bind.findViewById(R.id.cbx_agree)).setChecked(true);
        bind.findViewById(R.id.btn_commit).performClick();
        TestSupport.waitFor(bind::isFinishing);
        assertEquals(mobile, LoginManager.getInstance().getUserInfo().mobile);

        // both accounts are now bound on the server: each sign-in logs straight in
        for (int id : new int[] {R.id.btn_weixin, R.id.btn_weibo}) {
            LoginManager.getInstance().setUserInfo(null);
            form.findViewById(id).performClick();
            TestSupport.waitFor(() -> LoginManager.getInstance().isLogin());
            assertEquals(mobile, LoginManager.getInstance().getUserInfo().mobile);
            // Nothing new is started from the login screen, which has already finished.
            assertEquals(null, shadowOf(login).getNextStartedActivity());
        }
    }

    /**
     * getNextStartedActivity takes one recorded intent per call, so polling skips intents started
     * before the bind screen, and the array lets the lambda keep the last one. The from extra
     * reads as 0 when it is missing.
     */
    private static BindPhoneActivity bindScreen(LoginActivity login, int from) {
        final Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(BindPhoneActivity.class.getName()));
        assertEquals(from, next[0].getIntExtra("from", 0));
        return Robolectric.buildActivity(BindPhoneActivity.class, next[0]).setup().get();
    }

    /** Asks for a code: the button counts down from 60, then is enabled again. */
    static void assertCodeCountsDownFromSixty(final TextView getCode) {
        getCode.performClick();
        TestSupport.waitFor(() -> "获取验证码(60)".equals(getCode.getText().toString()));
        // Advancing 58 of the 60 s leaves a count showing and the button disabled. 3 more seconds,
        // 61 in all, bring back the plain text and enable the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertTrue(getCode.getText().toString().startsWith("获取验证码("));
        assertFalse(getCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());
    }

    /** The pager's login or register page. */
    static <T extends View> T page(LoginActivity login, Class<T> type) {
        ViewPager pager = login.findViewById(R.id.viewpager);
        // Idling lets the pager add its page views before the children are scanned; only pages it
        // has added as children can be found.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) {
                return type.cast(pager.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Throws ClassCastException if the id is not an EditText, and NullPointerException if the view
     * does not contain it.
     */
    static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }
}

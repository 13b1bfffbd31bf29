/*
 * Robolectric tests drive the register page of LoginActivity: its validation toasts, the get-code
 * countdown, the agreement link and the handoff to MainActivity after a successful register. The
 * full-flow test starts at LoginGuideActivity and builds each next screen from the intent the
 * previous one started. It then checks the user twice: once in the local LoginManager and once in
 * the server's copy, fetched through TestSupport.reply with UserApi.getUserInfo. ShadowToast only
 * reports the latest toast, so each invalid click is asserted before the next input changes.
 */
package com.tallevex.ui.logregpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tallevex.AppTest;
import com.tallevex.R;
import com.tallevex.TestSupport;
import com.tallevex.http.api.UserApi;
import com.tallevex.http.bean.RegisterResponse;
import com.tallevex.manager.LoginManager;
import com.tallevex.ui.MainActivity;
import com.tallevex.ui.WebViewActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Register, the agreement page and the register form's checks and code countdown. */
public class RegisterTest extends AppTest {

    /**
     * Registers a fresh number through the guide, using the SMS code the server issued for it.
     */
    @Test
    public void registerFromGuideLogsInOpensMainAndServerKnowsTheUser() throws Exception {
        LoginGuideActivity guide = Robolectric.buildActivity(LoginGuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_register).performClick();
        // The guide's register button starts LoginActivity, and that started intent is replayed
        // here so the activity gets the same extras the app would send.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(guide).getNextStartedActivity()).setup().get();
        // Item 1 of the pager is the register page, which the guide's register button must select.
        assertEquals(1, ((ViewPager) login.findViewById(R.id.viewpager)).getCurrentItem());
        RegisterWidget form = LoginTest.page(login, RegisterWidget.class);

        String mobile = TestSupport.newMobile();
        // Dropping the first character leaves the number one digit short, so the get-code click
        // below must be rejected with the 11-digit toast and no code is sent.
        LoginTest.type(form, R.id.edit_mobile, mobile.substring(1));
        form.findViewById(R.id.txt_get_code).performClick();
        assertEquals("请输入正确的11位手机号", ShadowToast.getTextOfLatestToast());

        LoginTest.type(form, R.id.edit_mobile, mobile);
        final TextView getCode = form.findViewById(R.id.txt_get_code);
        getCode.performClick();
        // The button only shows 60 once a valid number has been accepted, so polling waits for the
        // asynchronous code request before checking that the button is locked.
        TestSupport.waitFor(() -> "获取验证码(60)".equals(getCode.getText().toString()));
        assertFalse(getCode.isEnabled());
        // The code is the one the server recorded for this number, so the register request below
        // can succeed.
        LoginTest.type(form, R.id.edit_code, TestSupport.smsCode(mobile));
        LoginTest.type(form, R.id.edit_password, "walk2026");
        ((CheckBox) form.findViewById(R.id.cbx_agree)).setChecked(true);
        // The agreement box is checked first, because without it register only shows the agreement
        // toast (see the third test).
        form.findViewById(R.id.btn_register).performClick();

        // Register finishes LoginActivity asynchronously, so the started MainActivity intent can
        // only be read after finishing begins.
        TestSupport.waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The guide screen must be finished too, not just the login screen.
        assertTrue(guide.isFinishing());
        assertEquals(mobile, LoginManager.getInstance().getUserInfo().mobile);

        // The server reply is parsed as RegisterResponse, and its data.mobile must match the
        // number that was just registered.
        assertEquals(mobile, new Gson().fromJson(TestSupport.reply(h -> UserApi.getUserInfo(login, h)),
                RegisterResponse.class).data.mobile);
    }

    @Test
    public void agreementLinkShowsPrivacyPageInWebView() throws Exception {
        // TYPE_REGISTER opens LoginActivity straight on the register page, with no guide screen
        // before it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra(LoginActivity.EXTRA_TYPE, LoginActivity.TYPE_REGISTER)).setup().get();
        LoginTest.page(login, RegisterWidget.class).findViewById(R.id.protocal).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        assertEquals("用户注册协议", ((TextView) page.findViewById(R.id.title_bar_title)).getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacy.html", url);
        try (InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("用户注册协议"));
        }
    }

    /**
     * The checks run in a fixed order: agreement, then phone, then code. Each click fixes the
     * previous fault and leaves the next one.
     */
    @Test
    public void registerChecksAgreementThenPhoneThenCodeAndCodeCountsDownFromSixty() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra(LoginActivity.EXTRA_TYPE, LoginActivity.TYPE_REGISTER)).setup().get();
        RegisterWidget form = LoginTest.page(login, RegisterWidget.class);
        View register = form.findViewById(R.id.btn_register);

        String mobile = TestSupport.newMobile();
        LoginTest.type(form, R.id.edit_mobile, mobile);
        // Any non-empty code works here, because with a valid number and code the agreement is the
        // only missing input.
        LoginTest.type(form, R.id.edit_code, "000000");
        register.performClick();
        assertEquals("请阅读并同意《用户注册协议》", ShadowToast.getTextOfLatestToast());
        ((CheckBox) form.findViewById(R.id.cbx_agree)).setChecked(true);
        // With the agreement now checked, an empty number is the first failing rule.
        LoginTest.type(form, R.id.edit_mobile, "");
        register.performClick();
        assertEquals("请输入正确的11位手机号", ShadowToast.getTextOfLatestToast());
        LoginTest.type(form, R.id.edit_mobile, mobile);
        // An empty code with a valid number reaches the last check.
        LoginTest.type(form, R.id.edit_code, "");
        register.performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Exactly three toasts means each rejected click showed one message and nothing else.
        assertEquals(3, ShadowToast.shownToastCount());

        final TextView getCode = form.findViewById(R.id.txt_get_code);
        LoginTest.assertCodeCountsDownFromSixty(getCode);
        // None of the rejected clicks may leave a logged-in user behind.
        assertFalse(LoginManager.getInstance().isLogin());
    }
}

package com.tallevex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.tallevex.AppTest;
import com.tallevex.TestSupport;
import com.tallevex.http.HttpUtil;
import com.tallevex.http.api.UserApi;
import com.tallevex.http.bean.RegisterResponse;
import com.tallevex.http.bean.UserInfoBean;
import com.tallevex.preference.MySettings;
import com.tallevex.preference.PreferencesManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The logged-in user survives a restart, and its token goes with the next request. */
public class LoginManagerTest extends AppTest {

    @Test
    public void userAndTokenSurviveARestartUntilLogout() throws Exception {
        UserInfoBean user = TestSupport.loginNewUser("pw");
        // the client was built before the login, so the token came through setHeader
        assertEquals(user.mobile, serverMobile());

        restart();
        assertTrue(LoginManager.getInstance().isLogin());
        assertEquals(user.mobile, LoginManager.getInstance().getUserInfo().mobile);
        assertEquals(user.accessToken, LoginManager.getInstance().getUserInfo().accessToken);
        // a fresh client picks the stored token up
        assertEquals(user.mobile, serverMobile());

        // info without a token (as from getUserInfo) keeps the one in use
        UserInfoBean update = new Gson().fromJson(new Gson().toJson(user), UserInfoBean.class);
        update.accessToken = null;
        update.nickname = "Mei";
        LoginManager.getInstance().setUserInfo(update);
        restart();
        assertEquals("Mei", LoginManager.getInstance().getUserInfo().nickname);
        assertEquals(user.accessToken, LoginManager.getInstance().getUserInfo().accessToken);

        LoginManager.getInstance().onLogout();
        // MineFragment's late refresh lands after the logout, with the server's token: no login
        update.accessToken = user.accessToken;
        LoginManager.getInstance().setUserInfo(update);
        assertFalse(LoginManager.getInstance().isLogin());
        restart();
        assertFalse(LoginManager.getInstance().isLogin());
    }

    private static void restart() throws Exception {
        TestSupport.resetSingletons();
        Field http = HttpUtil.class.getDeclaredField("instance");
        http.setAccessible(true);
        http.set(null, null);
        PreferencesManager.getInstance().loadSettings(RuntimeEnvironment.getApplication(), MySettings.class, null);
    }

    private static String serverMobile() {
        String body = TestSupport.reply(h -> UserApi.getUserInfo(RuntimeEnvironment.getApplication(), h));
        return body.startsWith("{") ? new Gson().fromJson(body, RegisterResponse.class).data.mobile : body;
    }
}

package com.tallevex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.api.UserApi;
import com.tallevex.http.bean.RegisterBean;
import com.tallevex.http.bean.RegisterResponse;
import com.tallevex.http.bean.UserInfoBean;

import com.tallevex.http.HttpUtil;
import com.tallevex.manager.LocationManager;
import com.tallevex.manager.LoginManager;
import com.tallevex.manager.StepDataManager;
import com.tallevex.manager.TTSManager;
import com.tallevex.preference.PreferencesManager;
import com.tallevex.server.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared test plumbing: the replacement server on the development host's port, waiting for the
 * app's asynchronous requests, codes from the server's SMS log, and a fresh start of the app's
 * singletons, which outlive one Robolectric test's Application.
 */
public final class TestSupport {

    private static StubServer sServer;

    private TestSupport() {
    }

    /** Starts the replacement server on 127.0.0.1:18080 once for the whole run. */
    public static synchronized void startServer() {
        if (sServer != null) {
            return;
        }
        try {
            sServer = StubServer.start(18080);
        } catch (Exception e) {
            if (!(e instanceof BindException) && !(e.getCause() instanceof BindException)) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends one request through the app's own API and waits for it: the reply body on success,
     * "code message" on failure.
     */
    public static String reply(Consumer<ResponseHandler> request) {
        final String[] out = new String[1];
        request.accept(new ResponseHandler() {
            @Override
            public void onSuccess(String data) {
                out[0] = data;
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                out[0] = responseCode + " " + errorMsg;
            }
        });
        waitFor(() -> out[0] != null);
        return out[0];
    }

    /** The newest code the server's SMS log holds for that number. */
    public static String smsCode(String mobile) throws Exception {
        List<String> lines = Files.readAllLines(new File("target/sms.log").toPath(),
                StandardCharsets.UTF_8);
        for (int i = lines.size() - 1; i >= 0; i--) {
            String[] parts = lines.get(i).trim().split(" ");
            if (parts[0].equals(mobile)) {
                return parts[1];
            }
        }
        throw new AssertionError("no code for " + mobile);
    }

    /** A mainland mobile number no earlier test has used. */
    public static String newMobile() {
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /**
     * Registers a new user through the app's own UserApi (code from the SMS log) and logs them
     * in through LoginManager, as RegisterWidget does. Returns the password-less user.
     */
    public static UserInfoBean loginNewUser(String password) throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final String mobile = newMobile();
        final boolean[] sent = new boolean[1];
        UserApi.sendMsgOnRegister(context, mobile, new ResponseHandler() {
            @Override
            public void onSuccess(String data) {
                sent[0] = true;
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        });
        waitFor(() -> sent[0]);
        RegisterBean bean = new RegisterBean();
        bean.mobile = mobile;
        bean.password = password;
        bean.captcha = smsCode(mobile);
        UserApi.register(context, bean, new ResponseHandler() {
            @Override
            public void onSuccess(String data) {
                LoginManager.getInstance().onLogin(new Gson().fromJson(data, RegisterResponse.class).data);
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        });
        waitFor(() -> LoginManager.getInstance().isLogin()
                && mobile.equals(LoginManager.getInstance().getUserInfo().mobile));
        return LoginManager.getInstance().getUserInfo();
    }

    /** Drops the app's singletons so the next test starts as a fresh install would. */
    public static void resetSingletons() throws Exception {
        // One HTTP client serves the whole run, as in the app: only the user's token comes off.
        Field client = HttpUtil.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        ((AsyncHttpClient) client.get(HttpUtil.getInstance())).removeHeader("X-Access-Auth-Token");
        Class<?>[] classes = {LoginManager.class, PreferencesManager.class,
                StepDataManager.class, TTSManager.class, LocationManager.class};
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}

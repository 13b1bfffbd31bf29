// Stand-in for the share/sign-in SDK (WeChat, Weibo): no sign-in service or client app here; signs in one account per install and platform, made once at random and kept, and reports shares as done; results come on the main thread.
package com.qihoo.share.framework;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;

public class BaseShareAPI {

    private static final String PREFS = "share_stand_in";

    private final ShareSdk.API_NAME mName;
    private final Context mContext;
    private ShareCallBackListener mListener;

    BaseShareAPI(ShareSdk.API_NAME name, Context context) {
        mName = name;
        mContext = context.getApplicationContext();
    }

    public void setCallBackListener(ShareCallBackListener listener) {
        mListener = listener;
    }

    /** Whether the target can take a share: always, as there is no client app to look for. */
    public boolean isSurpport() {
        return true;
    }

    /** Signs in the install's account for this platform. */
    public void requestOauth(OauthParam param, Activity activity) {
        ShareResult result = new ShareResult();
        result.resultMsg = "ok";
        result.oauthInfo = account();
        deliver(result);
    }

    public void share(ShareParam param, Activity activity) {
        ShareResult result = new ShareResult();
        result.resultMsg = "ok";
        deliver(result);
    }

    /** WeChat session and timeline are one WeChat account. */
    private OauthInfo account() {
        String platform = mName == ShareSdk.API_NAME.Weibo ? "weibo" : "weixin";
        SharedPreferences sp = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        OauthInfo info = new OauthInfo();
        info.accessTocken = sp.getString(platform + ".token", null);
        info.uID = sp.getString(platform + ".uid", null);
        info.accessCode = sp.getString(platform + ".code", null);
        if (info.accessTocken == null) {
            SecureRandom random = new SecureRandom();
            info.accessTocken = hex(random, 16);
            info.uID = String.valueOf(1000000000L + (random.nextLong() & Long.MAX_VALUE) % 9000000000L);
            info.accessCode = hex(random, 16);
            sp.edit().putString(platform + ".token", info.accessTocken)
                    .putString(platform + ".uid", info.uID)
                    .putString(platform + ".code", info.accessCode).commit();
        }
        return info;
    }

    private static String hex(SecureRandom random, int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private void deliver(final ShareResult result) {
        final ShareCallBackListener listener = mListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.callback(result);
            }
        });
    }
}

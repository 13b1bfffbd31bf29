/*
 * Holds the current user in memory in a lazily created singleton. The user is restored once from
 * the JSON in MySettings when the instance is created, and written back through save after every
 * change. onLogin and onLogout change the user, persist it and notify a snapshot of the listeners.
 * setUserInfo changes and persists the user without notifying anyone. onLogin also installs the
 * user's access token as a request header on HttpUtil.
 */
package com.tallevex.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tallevex.http.HttpUtil;
import com.tallevex.http.bean.UserInfoBean;
import com.tallevex.preference.MySettings;
import com.tallevex.preference.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录状态管理
 * <br/>
 * 当前用户以JSON保存在MySettings中，应用重启后仍保持登录；登录、登出时通知监听器。
 * 需在PreferencesManager加载配置之后使用。
 */
public class LoginManager {

    /**
     * 登录状态监听器
     */
    public interface OnLogListener {
        void onLogin();

        void onLogout();
    }

    private static LoginManager instance;

    private UserInfoBean mUserInfo;
    private final List<OnLogListener> mListeners = new ArrayList<>();

    public synchronized static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    private LoginManager() {
        // 读取上次保存的用户
        MySettings settings = (MySettings) PreferencesManager.getSettings();
        if (settings != null && !TextUtils.isEmpty(settings.userInfo)) {
            mUserInfo = new Gson().fromJson(settings.userInfo, UserInfoBean.class);
        }
    }

    /**
     * 是否已登录
     */
    public boolean isLogin() {
        return mUserInfo != null;
    }

    /**
     * 当前用户，未登录时为null
     */
    public UserInfoBean getUserInfo() {
        return mUserInfo;
    }

    /**
     * 更新当前用户的信息并保存，不通知监听器。
     * 未登录时忽略（带不带令牌都一样，登录只经onLogin），仍保持未登录；
     * 新信息不带访问令牌时（如getUserInfo接口）沿用原令牌。
     */
    public void setUserInfo(UserInfoBean userInfo) {
        if (mUserInfo == null) {
            return;
        }
        // A refreshed profile without an accessToken gets the stored token copied in before it
        // replaces mUserInfo, so later saves keep the token. Passing null clears the user in
        // memory and in storage but fires no onLogout.
        if (userInfo != null && TextUtils.isEmpty(userInfo.accessToken)) {
            userInfo.accessToken = mUserInfo.accessToken;
        }
        mUserInfo = userInfo;
        save();
    }

    /**
     * 登录成功：保存用户，把令牌设置到请求头，通知监听器
     */
    public void onLogin(UserInfoBean userInfo) {
        mUserInfo = userInfo;
        save();
        // Without a token, HttpUtil is not called, so the request header is left unchanged here.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.accessToken)) {
            HttpUtil.getInstance().setHeader("X-Access-Auth-Token", userInfo.accessToken);
        }
        for (OnLogListener listener : new ArrayList<>(mListeners)) {
            listener.onLogin();
        }
    }

    /**
     * 登出：清除保存的用户，通知监听器
     */
    public void onLogout() {
        mUserInfo = null;
        save();
        for (OnLogListener listener : new ArrayList<>(mListeners)) {
            listener.onLogout();
        }
    }

    public void addOnLogListener(OnLogListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnLogListener(OnLogListener listener) {
        mListeners.remove(listener);
    }

    private void save() {
        MySettings settings = (MySettings) PreferencesManager.getSettings();
        // A null user clears the saved JSON. sync writes the whole settings object, so every other
        // field is written along with it.
        settings.userInfo = mUserInfo == null ? null : new Gson().toJson(mUserInfo);
        settings.sync();
    }
}

/*
 * A lazily created singleton that holds one settings object. loadSettings must run first. It opens
 * the private SharedPreferences file, turns the stored JSON into the given class or creates a
 * fresh instance, and keeps the result. getSettings hands out that same object. save, reached
 * through MySettings.sync, writes it whole back under KEY_SETTINGS.
 */
package com.tallevex.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * 应用配置管理器
 * <br/>
 * 配置类的公有字段整体以JSON保存在SharedPreferences中，应用启动时加载一次，之后通过getSettings读取，
 * 修改字段后调用配置类的sync写回。
 */
public class PreferencesManager {

    /** 配置在SharedPreferences中的键 */
    private static final String KEY_SETTINGS = "settings";

    private static PreferencesManager instance;

    private SharedPreferences mPreferences;
    private Object mSettings;

    public synchronized static PreferencesManager getInstance() {
        if (instance == null) {
            instance = new PreferencesManager();
        }
        return instance;
    }

    private PreferencesManager() {
    }

    /**
     * 加载配置
     * @param context 上下文
     * @param settingsClass 配置类，需有无参构造方法
     * @param prefName 应用总传null：SharedPreferences文件名为"包名_settings"
     */
    public void loadSettings(Context context, Class<?> settingsClass, String prefName) {
        mPreferences = context.getApplicationContext().getSharedPreferences(
                context.getPackageName() + "_settings", Context.MODE_PRIVATE);
        String json = mPreferences.getString(KEY_SETTINGS, null);
        Object settings = null;
        if (!TextUtils.isEmpty(json)) {
            settings = new Gson().fromJson(json, settingsClass);
        }
        // Covers both a first launch with nothing stored and JSON that Gson maps to null. Either
        // way a default instance is used.
        if (settings == null) {
            try {
                settings = settingsClass.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("配置类无法实例化: " + settingsClass, e);
            }
        }
        mSettings = settings;
    }

    /**
     * 获取已加载的配置，loadSettings之前为null
     */
    public static Object getSettings() {
        return getInstance().mSettings;
    }

    /**
     * 把配置写回SharedPreferences
     */
    void save(Object settings) {
        // commit writes synchronously and blocks the calling thread until the file is written.
        mPreferences.edit().putString(KEY_SETTINGS, new Gson().toJson(settings)).commit();
    }
}

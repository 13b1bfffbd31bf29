/*
 * Sets up process-wide services when the app starts, and gives other code the app singleton, the
 * cache path, the runtime environment and version info. onCreate stores the instance first. It
 * then reads the Environment meta-data into a static field that logConfig and, through
 * getEnvironment, HostManager depend on, so that read must stay before both. After that it
 * configures the bitmap loader, loads settings, registers itself for login events and starts the
 * speech and push services. On logout it stops the step-counting service and opens the launcher
 * activity again.
 */
package com.tallevex;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.tallevex.manager.LoginManager;
import com.tallevex.manager.TTSManager;
import com.tallevex.preference.MySettings;
import com.tallevex.preference.PreferencesManager;
import com.tallevex.stepcount.StepService;
import com.tallevex.util.CrashHandler;
import com.tallevex.util.LogUtils;
import com.tallevex.util.ScreenUtils;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalBitmapConfig;
import net.tsz.afinal.bitmap.core.BitmapCache;
import net.tsz.afinal.bitmap.display.DisplayConfig;

import java.io.File;

public class TallevexApp extends Application implements LoginManager.OnLogListener {

    /** 应用单例 */
    private static TallevexApp instance;

    /** 应用环境，值参考Constant.Environment */
    private static String environment;


    /**
     * 获取应用单例
     * @return 应用单例对象
     */
    public static TallevexApp getInstance() {
        // Null until onCreate has run.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because later code such as the HttpUtil constructor reads
        // TallevexApp.getInstance().
        instance = this;

        // 注册全局异常捕获器
        CrashHandler.init(this, null);

        // 读取应用环境变量
        readEnvironmentVariable();

        // 配置Log是否输出
        logConfig();

        // 百度地图SDK
        SDKInitializer.initialize(this);

        // AFinal Bitmap缓存设置
        BitmapCache.BitmapCacheConfig cacheConfig = new BitmapCache.BitmapCacheConfig(this);
        cacheConfig.setDiskCacheDir(getCachePath());
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
        cacheConfig.setMaxDiskCacheSize(50 * 1024 * 1024);  //设置缓存50M

        DisplayConfig dc = new DisplayConfig();
        // The target size is the full screen in pixels, with height and width taken separately
        // from ScreenUtils.
        dc.setBitmapHeight(ScreenUtils.getScreenHeight(this));
        dc.setBitmapWidth(ScreenUtils.getScreenWidth(this));
        dc.setAnimation(null);
        dc.setAnimationType(1);

        // Built from the cache and display configs above, so both must be filled in before this
        // call.
        FinalBitmap.getInstance().init(
            new FinalBitmapConfig.Builder(this).cacheConfig(cacheConfig)
                .displayConfig(dc).build());

        // 读取应用配置
        PreferencesManager.getInstance().loadSettings(this, MySettings.class, null);

        // 添加监听器
        LoginManager.getInstance().addOnLogListener(this);

        // 语音朗读管理器
        TTSManager.getInstance();

        // 启动推送服务
        JPushInterface.init(this);

        // 获取当前设备的regid
        String regid = JPushInterface.getRegistrationID(this);
        // Logged with Log.e, so it is printed whatever LogUtils was set to in logConfig.
        Log.e("wcb", "push regid: " + regid);
    }


    /////////////////////////////////////////////////////////////////////////////

    /**
     * 获取缓存目录
     * 
     * @return 缓存目录绝对路径；外部存储不可用时为内部缓存目录
     */
    public String getCachePath() {
        File dir = getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, and the internal
        // cache directory is used instead.
        return (dir != null ? dir : getCacheDir()).getAbsolutePath();
    }


    /////////////////////////////////////////////////////////////////////////////

    /**
     * 获取应用环境
     * @return 非空的应用环境字符串，取值：
     *          {@link Constant.Environment#DEVELOPMENT}、
     *          {@link Constant.Environment#TEST}、
     *          {@link Constant.Environment#ONLINE}
     */
    public static String getEnvironment() {
        // Falls back to ONLINE when the field is null, for example after readEnvironmentVariable
        // hit NameNotFoundException, so the switch in HostManager never gets null.
        return environment != null ? environment : Constant.Environment.ONLINE;
    }

    /**
     * 读取应用环境变量
     */
    private void readEnvironmentVariable() {
        try {
            ApplicationInfo appInfo =
                getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            // The two-argument getString gives ONLINE when the Environment key is absent.
            environment = appInfo.metaData.getString("Environment",
                Constant.Environment.ONLINE);
        } catch (PackageManager.NameNotFoundException e) {
            // The field keeps its previous value, null on first start, and getEnvironment then
            // supplies ONLINE.
            e.printStackTrace();
        }
    }

    /**
     * 日志配置，只在开发和测试环境开启，正式环境不开启
     */
    private void logConfig() {
        // Reads the field directly, so readEnvironmentVariable must run before this. The match
        // ignores case, so "Online" also turns log writing off.
        if (Constant.Environment.ONLINE.equalsIgnoreCase(environment)) {
            LogUtils.setIsWriteLog(false);
        } else {
            LogUtils.setIsWriteLog(true);
        }
    }


    /////////////////////////////////////////////////////////////////////////////

    @Override
    public void onLogin() {
    }

    @Override
    public void onLogout() {
        // Stops the step service first, then restarts the app at its launcher activity.
        stopService(new Intent(this, StepService.class));
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(intent);
    }


    /////////////////////////////////////////////////////////////////////////////

    @Override
    public void onTerminate() {
        super.onTerminate();
        TTSManager.getInstance().release();
    }

    /**
     * 获取当前程序的版本名
     */
    public String getAppVersionName() {
        // Returns "" if the package lookup throws.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取当前程序的版本号
     */
    public int getAppVersionCode() {
        // Returns 0 if the package lookup throws.
        int versionCode = 0;
        try {
            // ---get the package info---
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}

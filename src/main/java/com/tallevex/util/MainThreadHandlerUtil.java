/*
 * Builds a new Handler on the main Looper for each call, so work posted to it runs on the UI
 * thread.
 */
package com.tallevex.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程Handler
 */
public class MainThreadHandlerUtil {

    /**
     * 获取绑定主线程Looper的Handler，可在任意线程调用
     */
    public static Handler getMainThreadHandler() {
        return new Handler(Looper.getMainLooper());
    }
}

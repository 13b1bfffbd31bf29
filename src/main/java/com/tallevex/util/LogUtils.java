/*
 * Verbose and error messages reach the Android log only while one static switch, off by default,
 * is set through setIsWriteLog.
 */
package com.tallevex.util;

import android.util.Log;

/**
 * 日志工具，只在打开时输出（开发和测试环境打开）
 */
public class LogUtils {

    private static boolean isWriteLog = false;

    /**
     * 设置是否输出日志
     */
    public static void setIsWriteLog(boolean writeLog) {
        isWriteLog = writeLog;
    }

    /**
     * 以类的简单名作为TAG输出verbose日志
     */
    public static void v(Class<?> cls, String msg) {
        if (isWriteLog) {
            // String.valueOf writes a null message as the text "null".
            Log.v(cls.getSimpleName(), String.valueOf(msg));
        }
    }

    /**
     * 输出error日志
     */
    public static void e(String tag, String msg) {
        if (isWriteLog) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}

/*
 * Replaces the thread default uncaught-exception handler with one that first writes a log file for
 * each crash under the app's files directory, then passes the exception on to the handler that was
 * current at init. Each call to init wraps whatever handler is current at that time, so calling it
 * twice would chain two loggers.
 */
package com.tallevex.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常捕获器
 * <br/>
 * 未捕获的异常先写入崩溃日志文件（每次崩溃一个文件），再交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final File mLogDir;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler(File logDir, Thread.UncaughtExceptionHandler defaultHandler) {
        mLogDir = logDir;
        mDefaultHandler = defaultHandler;
    }

    /**
     * 注册为默认的未捕获异常处理器
     * @param context 上下文
     * @param logDir 应用总传null：日志写在应用files目录下的crash目录
     */
    public static void init(Context context, String logDir) {
        File dir = new File(context.getFilesDir(), "crash");
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashHandler(dir, Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Logging runs before delegating because the previous handler may end the process; any
        // failure while writing is caught, so the previous handler is still reached.
        try {
            saveCrashInfo(thread, ex);
        } catch (Throwable e) {
            // 记录失败不影响后续处理
            e.printStackTrace();
        }
        // With no previous handler, nothing further runs after logging.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
        // If the directory cannot be created, the FileWriter below throws, and uncaughtException
        // catches it.
        mLogDir.mkdirs();
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.CHINA).format(new Date());
        File file = new File(mLogDir, "crash-" + time + ".log");
        PrintWriter writer = new PrintWriter(new FileWriter(file));
        try {
            writer.println("time: " + time);
            writer.println("thread: " + thread.getName());
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
            ex.printStackTrace(writer);
        } finally {
            writer.close();
        }
    }
}

/*
 * Thin logging helpers: i, w and e pass straight to android.util.Log, while writeLog appends a
 * line to log.txt in the app's files directory.
 */
package com.priratix.zhclient.utils;

import android.util.Log;

import com.priratix.zhclient.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 日志工具，writeLog追加到应用日志文件
 */
public class LogUtils {

    private static final String TAG = LogUtils.class.getSimpleName();
    private static final String LOG_FILE = "log.txt";

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * 追加一段文字到日志文件（应用私有目录 files/log.txt）
     */
    public static synchronized void writeLog(String text) {
        if (MyApplication.getContext() == null) {
            // Before the application context exists, the text is dropped silently.
            return;
        }
        File file = new File(MyApplication.getContext().getFilesDir(), LOG_FILE);
        // Opening in append mode keeps earlier lines, and each call adds exactly one
        // newline-terminated entry.
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write((text + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // Write errors go to Logcat only; callers never see them.
            Log.e(TAG, "writeLog: " + e.getMessage());
        }
    }
}

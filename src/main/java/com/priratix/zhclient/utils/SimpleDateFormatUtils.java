/*
 * Formats the current time as a 19-character, 24-hour "yyyy-MM-dd HH:mm:ss" string in the default
 * time zone; both methods build a new formatter on each call, so no formatter is shared between
 * threads.
 */
package com.priratix.zhclient.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class SimpleDateFormatUtils {

    /**
     * 当前时间，用于日志
     */
    public static String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * 当前本地时间，作为下单时间
     */
    public static String getDateLocal() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}

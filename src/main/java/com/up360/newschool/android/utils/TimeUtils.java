/*
 * Formats the current time with a given pattern, or a timestamp with the shared dateFormat
 * pattern. Changing dateFormat changes every later getTimeFormat result.
 */
package com.up360.newschool.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @desc 时间工具类
 **/
public class TimeUtils {
    /** 刷新时间等的显示格式 */
    public static String dateFormat = "yyyy-MM-dd HH:mm";

    public TimeUtils() {
    }

    /**
     * 按格式返回当前时间
     */
    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * 毫秒数转为 yyyy-MM-dd HH:mm
     */
    public static String getTimeFormat(long millis) {
        // Creates a new SimpleDateFormat on each call, since that class is not thread-safe. The
        // millis count from the epoch and are shown in the default time zone.
        return new SimpleDateFormat(dateFormat, Locale.getDefault()).format(new Date(millis));
    }
}

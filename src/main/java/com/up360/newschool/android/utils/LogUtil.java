/*
 * Passes verbose, info and error messages straight to android.util.Log under the given tag, with
 * no filtering of its own.
 */
package com.up360.newschool.android.utils;

import android.util.Log;

/**
 * @desc 日志工具类
 **/
public class LogUtil {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

/*
 * Shows a short toast and skips null or empty text. Off the main thread the call is posted to the
 * main looper, so show returns before the toast appears. The resource-id overload resolves the
 * string first, and showToast only forwards to show.
 */
package com.up360.newschool.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * @desc 提示工具类，可在任意线程调用
 **/
public class ToastUtil {

    public static void show(final Context context, final String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            // 非主线程时交给主线程显示
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }
}

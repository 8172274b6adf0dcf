/*
 * Builds an explicit Intent from the stored Context, adds the Bundle as extras when one is given,
 * and starts it. The turnToNextActivity variants then finish the current screen.
 */
package com.up360.newschool.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * @desc 页面跳转工具类
 **/
public class ActivityIntentUtils {
    private Context context;

    public ActivityIntentUtils(Context context) {
        this.context = context;
    }

    /**
     * 打开新页面
     */
    public void turnToActivity(Class<?> cls) {
        turnToActivity(cls, null);
    }

    /**
     * 打开新页面，bundle作为extras
     */
    public void turnToActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * 打开新页面并关闭当前页面
     */
    public void turnToNextActivity(Class<?> cls) {
        turnToNextActivity(cls, null);
    }

    /**
     * The constructor's context must be an Activity here, or the cast throws ClassCastException.
     * The new screen is started before the current one finishes.
     */
    public void turnToNextActivity(Class<?> cls, Bundle bundle) {
        turnToActivity(cls, bundle);
        ((Activity) context).finish();
    }
}

/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: fills the @ViewInject
 * fields of an activity or fragment with findViewById.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

    private static final String TAG = "ViewUtils";

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    /**
     * 注入 handler 及其父类中所有带 @ViewInject 的字段（包括 private），在 root 下查找。
     * 找不到或类型不符的视图不注入。
     */
    public static void inject(Object handler, View root) {
        for (Class<?> c = handler.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("android.") || name.startsWith("java.")) {
                break;
            }
            for (Field field : c.getDeclaredFields()) {
                // Only @ViewInject fields are filled; xUtils' inject also binds @ResInject
                // resources and event annotations such as @OnClick.
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = root.findViewById(inject.value());
                if (view == null) {
                    Log.w(TAG, name + "." + field.getName() + ": no view with id 0x" + Integer.toHexString(inject.value()));
                    continue;
                }
                if (!field.getType().isInstance(view)) {
                    Log.w(TAG, name + "." + field.getName() + ": " + view.getClass().getName()
                            + " is not a " + field.getType().getName());
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (IllegalAccessException e) {
                    Log.w(TAG, name + "." + field.getName(), e);
                }
            }
        }
    }
}

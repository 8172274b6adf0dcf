/*
 * Stand-in for Baidu cloud push (com.baidu.android.pushservice.PushManager), which no registry serves.
 * startWork binds this device to the stand-in push service and tells the app's push receiver the
 * result, the way the app listens for it (PushMsgBroadcast.onBind). Messages then arrive through
 * PushCloud.
 */
package com.baidu.android.pushservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class PushManager {

    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

    static String channelId;

    public static void activityStarted(Activity activity) {
    }

    public static void activityStoped(Activity activity) {
    }

    /** Binds with the app's api key; an empty key fails with error 30602. */
    public static void startWork(Context context, int loginType, String apiKey) {
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("method", "bind");
        if (apiKey == null || apiKey.length() == 0) {
            intent.putExtra("errorCode", 30602);
        } else {
            String device = android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            channelId = Integer.toString(Math.abs((apiKey + device).hashCode()));
            intent.putExtra("errorCode", 0);
            intent.putExtra("appid", Integer.toString(Math.abs(apiKey.hashCode())));
            intent.putExtra("userId", Integer.toString(Math.abs((device + apiKey).hashCode())));
            intent.putExtra("channelId", channelId);
            intent.putExtra("requestId", Long.toString(System.currentTimeMillis()));
        }
        context.sendBroadcast(intent);
    }
}

/*
 * Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), which no registry serves with the
 * members this app calls. It sends and records nothing: the app only reports screen sessions to it.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void setDebugMode(boolean debug) {
    }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}

/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat), which no registry serves: the SDK's start.
 * It keeps the application context, which the chat broadcasts are sent with.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {

    private static final EMChat instance = new EMChat();

    private Context appContext;
    private volatile boolean appInited;

    public static EMChat getInstance() {
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The app's receivers are registered: from now on incoming traffic is broadcast. */
    public void setAppInited() {
        appInited = true;
        EMChatCloud.appInited();
    }

    // EMChatCloud.reset：应用上下文保留（每个应用启动时 init 一次）
    void reset() {
        appInited = false;
    }

    Context getAppContext() {
        return appContext;
    }

    boolean isAppInited() {
        return appInited;
    }
}

/*
 * Stand-in for Baidu cloud push: the door through which the push "cloud" (the app server's stand-in
 * or a test) sends a message to this device. Only a device bound with PushManager.startWork receives
 * it, as the app's push receiver's onMessage.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushCloud {

    /** Returns false when the device has not bound yet, so nothing is delivered. */
    public static boolean push(Context context, String message, String customContent) {
        if (PushManager.channelId == null) {
            return false;
        }
        Intent intent = new Intent(PushManager.ACTION_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("message", message);
        intent.putExtra("customContent", customContent);
        context.sendBroadcast(intent);
        return true;
    }

    /** Forgets the binding (a new install). */
    public static void reset() {
        PushManager.channelId = null;
    }
}

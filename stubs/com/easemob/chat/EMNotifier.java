/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat), which no registry serves: announces a new
 * message by sound and vibration, as the chat options allow.
 */
package com.easemob.chat;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

public class EMNotifier {

    private static final EMNotifier instance = new EMNotifier();

    private Context context;

    public static EMNotifier getInstance(Context context) {
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void notifyOnNewMsg() {
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        if (!options.getNotificationEnable()) {
            return;
        }
        if (options.getNoticedBySound()) {
            Ringtone ringtone = RingtoneManager.getRingtone(context,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        }
        if (options.getNoticedByVibrate()) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(300);
        }
    }
}

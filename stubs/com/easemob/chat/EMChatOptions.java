/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat), which no registry serves: how new
 * messages are announced (EMNotifier reads them) and which groups are muted. All on by default.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMChatOptions {

    private boolean notificationEnable = true;
    private boolean noticedBySound = true;
    private boolean noticedByVibrate = true;
    private List<String> receiveNoNotifyGroup = new ArrayList<String>();

    public boolean getNotificationEnable() {
        return notificationEnable;
    }

    public void setNotificationEnable(boolean enable) {
        notificationEnable = enable;
    }

    public boolean getNoticedBySound() {
        return noticedBySound;
    }

    public void setNoticeBySound(boolean sound) {
        noticedBySound = sound;
    }

    public boolean getNoticedByVibrate() {
        return noticedByVibrate;
    }

    public void setNoticedByVibrate(boolean vibrate) {
        noticedByVibrate = vibrate;
    }

    /** The group ids whose messages are not announced. */
    public List<String> getReceiveNoNotifyGroup() {
        return receiveNoNotifyGroup;
    }

    public void setReceiveNotNoifyGroup(List<String> groupIds) {
        receiveNoNotifyGroup = new ArrayList<String>(groupIds);
    }
}

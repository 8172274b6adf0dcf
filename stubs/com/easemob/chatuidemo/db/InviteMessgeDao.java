/*
 * Stand-in for the EaseMob chat demo app (com.easemob.chatuidemo), which no registry serves: the demo's
 * store of requests, here a plain list in memory. The app keeps its own requests in MsgDbHelper.
 */
package com.easemob.chatuidemo.db;

import android.content.Context;

import com.easemob.chatuidemo.domain.InviteMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InviteMessgeDao {

    private static final List<InviteMessage> messages = new ArrayList<InviteMessage>();

    public InviteMessgeDao(Context context) {
    }

    /** Removes the requests from this user. */
    public void deleteMessage(String from) {
        synchronized (messages) {
            for (Iterator<InviteMessage> it = messages.iterator(); it.hasNext(); ) {
                if (it.next().getFrom().equals(from)) {
                    it.remove();
                }
            }
        }
    }
}

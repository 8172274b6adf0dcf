/*
 * Stand-in for the EaseMob chat demo app (com.easemob.chatuidemo), which no registry serves: the demo's
 * store of requests. The app keeps its own requests in MsgDbHelper, so this store stays empty.
 */
package com.easemob.chatuidemo.db;

import android.content.Context;

public class InviteMessgeDao {

    public InviteMessgeDao(Context context) {
    }

    /** Removes the requests from this user (none are kept here). */
    public void deleteMessage(String from) {
    }
}

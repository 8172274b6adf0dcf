/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat), which no registry serves: my contacts in
 * the chat cloud (EMChatCloud). Blocking calls.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

public class EMContactManager {

    private static final EMContactManager instance = new EMContactManager();

    private EMContactListener contactListener;

    public static EMContactManager getInstance() {
        return instance;
    }

    public void setContactListener(EMContactListener listener) {
        contactListener = listener;
    }

    EMContactListener getContactListener() {
        return contactListener;
    }

    /** Sends my friend request to username; it waits in the cloud for an answer. */
    public void addContact(String username, String reason) throws EaseMobException {
        EMChatCloud.request(loggedInUser(username), username, reason);
    }

    /** We are no longer contacts. */
    public void deleteContact(String username) throws EaseMobException {
        EMChatCloud.unlink(loggedInUser(username), username);
    }

    private String loggedInUser(String username) throws EaseMobException {
        String user = EMChatManager.getInstance().getCurrentUser();
        if (user == null) {
            throw new EaseMobException("未登录");
        }
        if (username == null || username.length() == 0) {
            throw new EaseMobException("用户名为空");
        }
        return user;
    }
}

/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat), which no registry serves: my groups in
 * the chat cloud (EMChatCloud) and the listeners told when they change.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

    private static final EMGroupManager instance = new EMGroupManager();

    private final List<GroupChangeListener> listeners = new ArrayList<GroupChangeListener>();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** The groups I am a member of; none when nobody is logged in. */
    public List<EMGroup> getAllGroups() {
        String user = EMChatManager.getInstance().getCurrentUser();
        return user == null ? new ArrayList<EMGroup>() : EMChatCloud.groupsOf(user);
    }

    public synchronized void addGroupChangeListener(GroupChangeListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeGroupChangeListener(GroupChangeListener listener) {
        listeners.remove(listener);
    }

    synchronized List<GroupChangeListener> getListeners() {
        return new ArrayList<GroupChangeListener>(listeners);
    }

    synchronized void reset() {
        listeners.clear();
    }
}

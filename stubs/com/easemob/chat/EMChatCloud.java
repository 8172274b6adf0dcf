/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat), which no registry serves: the chat "cloud"
 * itself, in this process and in memory. Not part of the SDK's API.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in's door for another user's traffic: a test calls these static methods to make another
 * user send me (the logged-in user) a message, invite me, agree to my request, delete me, add me to
 * or remove me from a group, or kick me off. Each one changes the cloud's state and then reaches the
 * app the way the SDK does: an ordered broadcast (new message, command) or a call to the registered
 * listeners on the caller's thread. With nobody logged in they do nothing. Broadcasts go out only
 * after {@code EMChat.setAppInited()}.
 *
 * The cloud keeps, per user: the password, conversations with their unread counts (and the commands
 * waiting for the user's app), contacts and pending friend requests; and the groups with their members.
 * Contacts and groups are the one record the app's server stand-in (AppServer) shares: it seeds them,
 * reads them (/06/1, /05/0, /05/13) and changes the groups (create, join, quit, dissolve, remove).
 */
public class EMChatCloud {

    private static final Map<String, String> accounts = new HashMap<String, String>();
    private static final Map<String, Hashtable<String, EMConversation>> conversations =
            new HashMap<String, Hashtable<String, EMConversation>>();
    private static final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();
    // 好友请求：被请求人 → (请求人 → 理由)
    private static final Map<String, Map<String, String>> requests =
            new HashMap<String, Map<String, String>>();
    private static final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();

    /** Forgets every account, conversation, contact, request and group, the login and the listeners. */
    public static synchronized void reset() {
        accounts.clear();
        conversations.clear();
        contacts.clear();
        requests.clear();
        groups.clear();
        EMChatManager.getInstance().reset();
        EMContactManager.getInstance().setContactListener(null);
        EMGroupManager.getInstance().reset();
        EMChat.getInstance().reset();
    }

    /** {@code from} sends me a text; groupId null for a single chat. Returns the message id. */
    public static String sendText(String from, String groupId, String text, Map<String, String> attributes) {
        return receive(from, groupId, EMMessage.Type.TXT, new TextMessageBody(text), attributes);
    }

    /** {@code from} sends me a command (e.g. "group_notice"); it is broadcast, not stored. */
    public static String sendCmd(String from, String groupId, String action, Map<String, String> attributes) {
        return receive(from, groupId, EMMessage.Type.CMD, new CmdMessageBody(action), attributes);
    }

    /** {@code from} asks to become my contact. */
    public static void invite(String from, String reason) {
        String me = me();
        if (me == null) {
            return;
        }
        request(from, me, reason);
        EMContactListener listener = EMContactManager.getInstance().getContactListener();
        if (listener != null) {
            listener.onContactInvited(from, reason);
        }
    }

    /** {@code from} agrees to my request: we are contacts. */
    public static void agree(String from) {
        String me = me();
        if (me == null) {
            return;
        }
        accept(from, me);
        EMContactListener listener = EMContactManager.getInstance().getContactListener();
        if (listener != null) {
            listener.onContactAgreed(from);
        }
    }

    /** {@code from} deletes me from their contacts. */
    public static void delete(String from) {
        String me = me();
        if (me == null) {
            return;
        }
        unlink(me, from);
        EMContactListener listener = EMContactManager.getInstance().getContactListener();
        if (listener != null) {
            listener.onContactDeleted(Collections.singletonList(from));
        }
    }

    /** {@code inviter} adds me to a group. */
    public static void inviteToGroup(String groupId, String groupName, String inviter, String reason) {
        if (!join(groupId)) {
            return;
        }
        for (GroupChangeListener listener : EMGroupManager.getInstance().getListeners()) {
            listener.onInvitationReceived(groupId, groupName, inviter, reason);
        }
    }

    /** {@code accepter} accepts my application to a group: I am a member. */
    public static void acceptApplication(String groupId, String groupName, String accepter) {
        if (!join(groupId)) {
            return;
        }
        for (GroupChangeListener listener : EMGroupManager.getInstance().getListeners()) {
            listener.onApplicationAccept(groupId, groupName, accepter);
        }
    }

    /** I am removed from a group; its conversation goes with it. */
    public static void removeFromGroup(String groupId, String groupName) {
        String me = me();
        if (me == null) {
            return;
        }
        synchronized (EMChatCloud.class) {
            removeMember(groupId, me);
            conversationsOf(me).remove(groupId);
        }
        for (GroupChangeListener listener : EMGroupManager.getInstance().getListeners()) {
            listener.onUserRemoved(groupId, groupName);
        }
    }

    /** The group is dissolved; every member loses it and my conversation in it goes. */
    public static void destroyGroup(String groupId, String groupName) {
        String me = me();
        if (me == null) {
            return;
        }
        synchronized (EMChatCloud.class) {
            removeGroup(groupId);
            conversationsOf(me).remove(groupId);
        }
        for (GroupChangeListener listener : EMGroupManager.getInstance().getListeners()) {
            listener.onGroupDestroy(groupId, groupName);
        }
    }

    /** My account logged in elsewhere: the connection drops with "conflict". */
    public static void conflict() {
        if (me() == null) {
            return;
        }
        for (ConnectionListener listener : EMChatManager.getInstance().getConnectionListeners()) {
            listener.onDisConnected("conflict");
        }
    }

    // ---- the record shared with the app's server stand-in ----

    /** The user's contacts, in the order they were made. */
    public static synchronized List<String> contactsOf(String user) {
        return new ArrayList<String>(contactSet(user));
    }

    /** a and b are contacts. */
    public static synchronized void link(String a, String b) {
        contactSet(a).add(b);
        contactSet(b).add(a);
    }

    /** The group's members in the order they joined; none for a group the cloud does not know. */
    public static synchronized List<String> membersOf(String groupId) {
        EMGroup group = groups.get(groupId);
        return group == null ? new ArrayList<String>() : new ArrayList<String>(group.members);
    }

    /** The user is a member of the group, which is made if it is new. */
    public static synchronized void addMember(String groupId, String user) {
        EMGroup group = groups.get(groupId);
        if (group == null) {
            group = new EMGroup(groupId);
            groups.put(groupId, group);
        }
        group.members.add(user);
    }

    public static synchronized void removeMember(String groupId, String user) {
        EMGroup group = groups.get(groupId);
        if (group != null) {
            group.members.remove(user);
        }
    }

    /** The group is gone for every member. */
    public static synchronized void removeGroup(String groupId) {
        groups.remove(groupId);
    }

    // ---- used by the client classes of this package ----

    /** Checks the password; an unknown user gets an account. */
    static synchronized boolean checkAccount(String user, String password) {
        String known = accounts.get(user);
        if (known == null) {
            accounts.put(user, password);
            return true;
        }
        return known.equals(password);
    }

    static synchronized Hashtable<String, EMConversation> conversationsOf(String user) {
        Hashtable<String, EMConversation> table = conversations.get(user);
        if (table == null) {
            table = new Hashtable<String, EMConversation>();
            conversations.put(user, table);
        }
        return table;
    }

    static synchronized EMConversation conversation(String user, String key) {
        Hashtable<String, EMConversation> table = conversationsOf(user);
        EMConversation conversation = table.get(key);
        if (conversation == null) {
            conversation = new EMConversation(key);
            table.put(key, conversation);
        }
        return conversation;
    }

    /**
     * My sent message lands in the receiver's conversation, or in each other member's of the group; a
     * command waits there for the receiver's app (see {@link #appInited()}).
     */
    static synchronized void deliver(EMMessage message) {
        List<String> receivers = new ArrayList<String>();
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            EMGroup group = groups.get(message.getTo());
            if (group != null) {
                receivers.addAll(group.members);
            }
        } else {
            receivers.add(message.getTo());
        }
        receivers.remove(message.getFrom());
        for (String receiver : receivers) {
            EMMessage copy = message.copyForReceiver();
            conversation(receiver, copy.conversationKey()).addMessage(copy);
        }
    }

    /**
     * The logged-in user's app has registered its receivers: the commands waiting in the user's
     * conversations leave them and are broadcast, once the main thread has finished its current work
     * (the app registers its command receiver after calling setAppInited).
     */
    static void appInited() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                List<EMMessage> waiting = new ArrayList<EMMessage>();
                synchronized (EMChatCloud.class) {
                    if (me() != null) {
                        for (EMConversation conversation : conversationsOf(me()).values()) {
                            waiting.addAll(conversation.takeCommands());
                        }
                    }
                }
                for (EMMessage message : waiting) {
                    broadcast(cmdIntent(message));
                }
            }
        });
    }

    static synchronized void request(String from, String to, String reason) {
        requestsTo(to).put(from, reason);
    }

    /** {@code user} takes the request of {@code from}: they are contacts. */
    static synchronized void accept(String user, String from) {
        requestsTo(user).remove(from);
        link(user, from);
    }

    static synchronized void unlink(String a, String b) {
        contactSet(a).remove(b);
        contactSet(b).remove(a);
    }

    static synchronized List<EMGroup> groupsOf(String user) {
        List<EMGroup> list = new ArrayList<EMGroup>();
        for (EMGroup group : groups.values()) {
            if (group.members.contains(user)) {
                list.add(group);
            }
        }
        return list;
    }

    // ---- inside the cloud ----

    private static String me() {
        return EMChatManager.getInstance().getCurrentUser();
    }

    private static String receive(String from, String groupId, EMMessage.Type type, MessageBody body,
                                  Map<String, String> attributes) {
        String me = me();
        if (me == null) {
            return null;
        }
        EMMessage message = EMMessage.createReceiveMessage(type);
        message.setFrom(from);
        if (groupId != null) {
            message.setChatType(EMMessage.ChatType.GroupChat);
            message.setTo(groupId);
        }
        message.addBody(body);
        if (attributes != null) {
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                message.setAttribute(entry.getKey(), entry.getValue());
            }
        }
        Intent intent;
        if (type == EMMessage.Type.CMD) {
            intent = cmdIntent(message);
        } else {
            conversation(me, message.conversationKey()).addMessage(message);
            intent = new Intent(EMChatManager.getInstance().getNewMessageBroadcastAction());
            intent.putExtra("msgid", message.getMsgId());
            intent.putExtra("from", from);
            intent.putExtra("type", type.ordinal());
        }
        broadcast(intent);
        return message.getMsgId();
    }

    private static Intent cmdIntent(EMMessage message) {
        Intent intent = new Intent(EMChatManager.getInstance().getCmdMessageBroadcastAction());
        intent.putExtra("msgid", message.getMsgId());
        intent.putExtra("message", message);
        return intent;
    }

    private static void broadcast(Intent intent) {
        Context context = EMChat.getInstance().getAppContext();
        if (context != null && EMChat.getInstance().isAppInited()) {
            context.sendOrderedBroadcast(intent, null);
        }
    }

    private static Map<String, String> requestsTo(String user) {
        Map<String, String> map = requests.get(user);
        if (map == null) {
            map = new HashMap<String, String>();
            requests.put(user, map);
        }
        return map;
    }

    private static Set<String> contactSet(String user) {
        Set<String> set = contacts.get(user);
        if (set == null) {
            set = new LinkedHashSet<String>();
            contacts.put(user, set);
        }
        return set;
    }

    // 我加入该群；没人登录时 false
    private static boolean join(String groupId) {
        String me = me();
        if (me != null) {
            addMember(groupId, me);
        }
        return me != null;
    }
}

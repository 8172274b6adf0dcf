/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat), which no registry serves: the chat client
 * of the logged-in user. Its data lives in EMChatCloud (in this process, in memory).
 */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class EMChatManager {

    /** onError code of a login with a wrong password or no user name. */
    private static final int ERROR_LOGIN = 202;

    private static final EMChatManager instance = new EMChatManager();

    private volatile String currentUser;
    private EMChatOptions chatOptions = new EMChatOptions();
    private final List<ConnectionListener> connectionListeners = new ArrayList<ConnectionListener>();

    public static EMChatManager getInstance() {
        return instance;
    }

    // 清空客户端状态（EMChatCloud.reset）
    synchronized void reset() {
        currentUser = null;
        chatOptions = new EMChatOptions();
        connectionListeners.clear();
    }

    /** The logged-in user, or null. */
    String getCurrentUser() {
        return currentUser;
    }

    /** Asynchronous: the callback runs on a background thread. */
    public void login(final String username, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (username == null || username.length() == 0) {
                    callback.onError(ERROR_LOGIN, "用户名为空");
                } else if (!EMChatCloud.checkAccount(username, password)) {
                    callback.onError(ERROR_LOGIN, "用户名或密码错误");
                } else {
                    currentUser = username;
                    callback.onSuccess();
                }
            }
        }).start();
    }

    public void logout() {
        currentUser = null;
    }

    /** The stand-in posts no notifications of its own, so there is nothing to clear on resume. */
    public void activityResumed() {
    }

    public String getNewMessageBroadcastAction() {
        return action("newmsg");
    }

    public String getAckMessageBroadcastAction() {
        return action("ackmsg");
    }

    public String getOfflineMessageBroadcastAction() {
        return action("offlinemsg");
    }

    public String getCmdMessageBroadcastAction() {
        return action("cmdmsg");
    }

    private String action(String name) {
        return EMChat.getInstance().getAppContext().getPackageName() + ".easemob." + name;
    }

    public synchronized void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public synchronized void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    synchronized List<ConnectionListener> getConnectionListeners() {
        return new ArrayList<ConnectionListener>(connectionListeners);
    }

    public EMChatOptions getChatOptions() {
        return chatOptions;
    }

    public void setChatOptions(EMChatOptions options) {
        chatOptions = options;
    }

    /** My conversations; empty when nobody is logged in. */
    public Hashtable<String, EMConversation> getAllConversations() {
        String user = currentUser;
        return user == null ? new Hashtable<String, EMConversation>() : EMChatCloud.conversationsOf(user);
    }

    /** The conversation with a user or in a group; an empty one is made if there is none. */
    public EMConversation getConversation(String username) {
        String user = currentUser;
        return user == null ? new EMConversation(username) : EMChatCloud.conversation(user, username);
    }

    /** The message with this id in any of my conversations, or null. */
    public EMMessage getMessage(String msgId) {
        for (EMConversation conversation : getAllConversations().values()) {
            EMMessage message = conversation.getMessage(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /** Stores a message (e.g. a local notice) in its conversation; a received one counts as unread. */
    public void saveMessage(EMMessage message) {
        if (currentUser != null) {
            getConversation(message.conversationKey()).addMessage(message);
        }
    }

    /**
     * Asynchronous: the message is stored in my conversation as INPROGRESS (a command is not) and
     * handed to the receiver (a user, or each member of a group the cloud knows); then, on a
     * background thread, it becomes SUCCESS and the callback gets onSuccess. Anyone may be written
     * to, contact or not.
     */
    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        final String user = currentUser;
        if (user == null) {
            message.status = EMMessage.Status.FAIL;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callback.onError(ERROR_LOGIN, "未登录");
                }
            }).start();
            return;
        }
        message.setFrom(user);
        message.status = EMMessage.Status.INPROGRESS;
        if (message.getType() != EMMessage.Type.CMD) {
            getConversation(message.getTo()).addMessage(message);
        }
        EMChatCloud.deliver(message);
        new Thread(new Runnable() {
            @Override
            public void run() {
                message.status = EMMessage.Status.SUCCESS;
                callback.onSuccess();
            }
        }).start();
    }

    /** Empties the conversation (messages and unread count); false when there is none. */
    public boolean clearConversation(String username) {
        EMConversation conversation = getAllConversations().get(username);
        if (conversation == null) {
            return false;
        }
        conversation.clear();
        return true;
    }

    /** Removes the conversation. Keys are user names or group ids, so isGroup is not needed to find it. */
    public boolean deleteConversation(String username, boolean isGroup) {
        return getAllConversations().remove(username) != null;
    }

    /** Blocking: takes the friend request of username; we become contacts. */
    public void acceptInvitation(String username) throws EaseMobException {
        String user = currentUser;
        if (user == null) {
            throw new EaseMobException("未登录");
        }
        if (username == null || username.length() == 0) {
            throw new EaseMobException("用户名为空");
        }
        EMChatCloud.accept(user, username);
    }
}

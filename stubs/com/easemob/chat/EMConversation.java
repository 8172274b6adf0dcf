/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat), which no registry serves: my messages with
 * one user (keyed by the user) or in one group (keyed by the group id), and how many are unread.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    private String userName;
    private boolean group;
    private List<EMMessage> messages = new ArrayList<EMMessage>();
    private int unreadMsgCount;

    EMConversation(String userName) {
        this.userName = userName;
    }

    // 加入一条消息；群消息使会话成为群会话，收到的消息（命令除外）计入未读
    void addMessage(EMMessage message) {
        messages.add(message);
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            group = true;
        }
        if (message.direct == EMMessage.Direct.RECEIVE && message.getType() != EMMessage.Type.CMD) {
            unreadMsgCount++;
        }
    }

    // 取出等着交给应用的命令
    List<EMMessage> takeCommands() {
        List<EMMessage> commands = new ArrayList<EMMessage>();
        for (EMMessage message : messages) {
            if (message.getType() == EMMessage.Type.CMD) {
                commands.add(message);
            }
        }
        messages.removeAll(commands);
        return commands;
    }

    void clear() {
        messages.clear();
        unreadMsgCount = 0;
    }

    /** The other user's name, or the group id. */
    public String getUserName() {
        return userName;
    }

    public boolean isGroup() {
        return group;
    }

    public boolean getIsGroup() {
        return group;
    }

    /** The live list, oldest first. */
    public List<EMMessage> getAllMessages() {
        return messages;
    }

    public int getMsgCount() {
        return messages.size();
    }

    /** The newest message, or null when there is none. */
    public EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public EMMessage getMessage(String msgId) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(msgId)) {
                return message;
            }
        }
        return null;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void resetUnreadMsgCount() {
        unreadMsgCount = 0;
    }
}

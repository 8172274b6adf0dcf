/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat), which no registry serves: the state of
 * the connection to the chat server. The stand-in calls onDisConnected("conflict") when my account
 * logs in elsewhere (EMChatCloud.conflict).
 */
package com.easemob.chat;

public interface ConnectionListener {

    void onConnecting(String progress);

    void onConnected();

    void onReConnecting();

    void onReConnected();

    void onDisConnected(String errorString);
}

/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat), which no registry serves: what other
 * users do with my contact list, called on the caller's thread.
 */
package com.easemob.chat;

import java.util.List;

public interface EMContactListener {

    void onContactAdded(List<String> usernameList);

    void onContactDeleted(List<String> usernameList);

    void onContactInvited(String username, String reason);

    void onContactAgreed(String username);

    void onContactRefused(String username);
}

/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat), which no registry serves: a chat group
 * and, inside the cloud, its members.
 */
package com.easemob.chat;

import java.util.HashSet;
import java.util.Set;

public class EMGroup {

    private String groupId;
    private String groupName;
    final Set<String> members = new HashSet<String>();

    EMGroup(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}

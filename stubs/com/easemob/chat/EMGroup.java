/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat), which no registry serves: a chat group
 * and, inside the cloud, its members.
 */
package com.easemob.chat;

import java.util.LinkedHashSet;
import java.util.Set;

public class EMGroup {

    private String groupId;
    final Set<String> members = new LinkedHashSet<String>();

    EMGroup(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}

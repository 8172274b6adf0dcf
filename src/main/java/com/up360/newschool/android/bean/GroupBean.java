/*
 * Describes a chat group: the app's numeric group id, the chat-server group id, names, whether the
 * user is its master, member count, avatar URLs and manager user ids. GroupAdapter shows groupName
 * and draws the first avatars entry, and MyApplication keeps a list of these beans.
 */
package com.up360.newschool.android.bean;

import java.io.Serializable;
import java.util.List;

//群信息
public class GroupBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int groupId;
    /** 聊天服务器上的群id */
    private String hxGroupId;
    private String groupName;
    private String groupNickName;
    /** "1" 群主 */
    private String isMaster;
    private int userCount;
    /**
     * GroupAdapter reads entry 0, so any group shown in that list needs at least one avatar.
     */
    private List<String> avatars;
    /** 管理员的userId */
    private List<String> managers;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getHxGroupId() {
        return hxGroupId;
    }

    public void setHxGroupId(String hxGroupId) {
        this.hxGroupId = hxGroupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupNickName() {
        return groupNickName;
    }

    public void setGroupNickName(String groupNickName) {
        this.groupNickName = groupNickName;
    }

    public String getIsMaster() {
        return isMaster;
    }

    public void setIsMaster(String isMaster) {
        this.isMaster = isMaster;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public List<String> getAvatars() {
        return avatars;
    }

    public void setAvatars(List<String> avatars) {
        this.avatars = avatars;
    }

    public List<String> getManagers() {
        return managers;
    }

    public void setManagers(List<String> managers) {
        this.managers = managers;
    }
}

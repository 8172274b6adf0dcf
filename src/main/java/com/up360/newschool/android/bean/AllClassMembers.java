/*
 * Holds one group's teacher list, member list and numeric group id. The getters return the stored
 * lists themselves, so callers share them and can change them.
 */
package com.up360.newschool.android.bean;

import java.util.List;

//班级的信息
public class AllClassMembers {

    private List<UserInfoBeans> teachers;
    private List<UserInfoBeans> users;
    private int groupId;

    public List<UserInfoBeans> getTeachers() {
        return teachers;
    }

    public void setTeachers(List<UserInfoBeans> teachers) {
        this.teachers = teachers;
    }

    public List<UserInfoBeans> getUsers() {
        return users;
    }

    public void setUsers(List<UserInfoBeans> users) {
        this.users = users;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}

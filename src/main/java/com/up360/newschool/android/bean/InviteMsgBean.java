/*
 * Maps one row of the local inviteMsg table through xUtils annotations and records one friend
 * invitation. It stores the other user's id, names, type, contact details and avatar, read and
 * accept flags kept as strings, a reason text and an insert time. It also stores the direction and
 * the login user the row belongs to.
 */
package com.up360.newschool.android.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

//好友邀请消息（本地表inviteMsg）
@Table(name = "inviteMsg")
public class InviteMsgBean {
    /**
     * Local row key, kept apart from userId, which identifies the other user.
     */
    @Id
    private int id;
    private String userId;
    private String userName;
    private String userType;
    private String realName;
    private String mobile;
    private String avatar;
    private String sex;
    private String status;
    /** 属于哪个登录用户 */
    private String isfrom;
    /**
     * isRead, isAccept and status are strings, and nothing in this class checks their values.
     */
    private String isRead;
    private String isAccept;
    private String reason;
    /**
     * A long, unlike the preformatted string send times of the notice beans.
     */
    private long insertTime;
    /** "0" 收到的，"1" 发出的 */
    private String comes;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsfrom() {
        return isfrom;
    }

    public void setIsfrom(String isfrom) {
        this.isfrom = isfrom;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getIsAccept() {
        return isAccept;
    }

    public void setIsAccept(String isAccept) {
        this.isAccept = isAccept;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getComes() {
        return comes;
    }

    public void setComes(String comes) {
        this.comes = comes;
    }
}

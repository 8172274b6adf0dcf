/*
 * Maps one row of the local noticeInbox table through xUtils annotations and is Serializable. The
 * inbox list titles a row with the system-notice text when noticeType is 2, otherwise by
 * className, and looks up unread counts by classId. The class notice list shows an unread marker
 * when status is "0".
 */
package com.up360.newschool.android.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

//收到的通知（本地表noticeInbox）
@Table(name = "noticeInbox")
public class NoticeInboxBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 本地id */
    @Id
    private int id;
    /** 服务器上的通知id */
    private long noticeId;
    private String title;
    private String content;
    /**
     * 2 marks a system notice in the inbox list; any other value is titled by class name.
     */
    private int noticeType;
    /**
     * Key into the inbox adapter's unread-count map.
     */
    private long classId;
    private String className;
    private String sendName;
    /**
     * Shown exactly as stored, with no formatting, unlike the long insertTime of group notices.
     */
    private String sendTime;
    /**
     * A value of "0" shows the unread marker in the class notice list; null or any other value
     * hides it.
     */
    private String status;
    /** 接收人 */
    private long rUserId;
    private String contentId;
    /** 属于哪个登录用户 */
    private String userId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(long noticeId) {
        this.noticeId = noticeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getSendName() {
        return sendName;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getRUserId() {
        return rUserId;
    }

    public void setRUserId(long rUserId) {
        this.rUserId = rUserId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

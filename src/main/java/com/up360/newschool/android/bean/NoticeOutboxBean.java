/*
 * Holds one sent notice as a row of the local noticeOutbox table, mapped by xUtils through the
 * Table and Id annotations. NoticeDBHelper fills userId with the logged-in user when saving, lists
 * rows by it and later rewrites sendStatus by id. Being Serializable, a row can be put into a
 * Bundle or Intent extra as a whole.
 */
package com.up360.newschool.android.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

//发出的通知（本地表noticeOutbox）
@Table(name = "noticeOutbox")
public class NoticeOutboxBean implements Serializable {
    /**
     * Kept fixed so that serialized rows stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Local row key, separate from any server notice id; updateSendStatus and deleteNoticeById in
     * NoticeDBHelper look rows up by it.
     */
    @Id
    private int id;
    private String title;
    private String content;
    /** 接收班级的显示文字 */
    private String objects;
    /** 接收班级id，逗号分隔 */
    private String objectIds;
    /** 1 已发送，2 发送失败 */
    private int sendStatus;
    private String sendTime;
    private int noticeType;
    /** 属于哪个登录用户 */
    private String userId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getObjects() {
        return objects;
    }

    public void setObjects(String objects) {
        this.objects = objects;
    }

    public String getObjectIds() {
        return objectIds;
    }

    public void setObjectIds(String objectIds) {
        this.objectIds = objectIds;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

/*
 * Maps one row of the local groupMsg table through xUtils annotations. GGroupNoticeAdapter reads
 * the title, groupName, insertTime and isRead columns of this table from a cursor. It formats
 * insertTime with TimeUtils and marks a row unread when isRead is "0".
 */
package com.up360.newschool.android.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

//群公告（本地表groupMsg）
@Table(name = "groupMsg")
public class GroupMsgBean {
    @Id
    private int id;
    private String title;
    private String content;
    private String groupName;
    /**
     * A long that the group-notice list passes to TimeUtils.getTimeFormat for display.
     */
    private long insertTime;
    /**
     * A string flag; only "0" shows the unread marker in the group-notice list.
     */
    private String isRead;
    private String sendName;
    /** 属于哪个登录用户 */
    private String isfrom;
    private String noticeId;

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

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getSendName() {
        return sendName;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public String getIsfrom() {
        return isfrom;
    }

    public void setIsfrom(String isfrom) {
        this.isfrom = isfrom;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }
}

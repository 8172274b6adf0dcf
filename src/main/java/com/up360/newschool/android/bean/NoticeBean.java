/*
 * Holds one parent-school article: a numeric content id, title, content and send time, plus a type
 * id and an ages value kept as strings.
 */
package com.up360.newschool.android.bean;

//家长学堂的文章
public class NoticeBean {
    private long contentId;
    private String title;
    private String content;
    private String sendTime;
    /**
     * A string like ClassifyBean.typeId, so the two can be matched with equals.
     */
    private String typeId;
    private String ages;

    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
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

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getAges() {
        return ages;
    }

    public void setAges(String ages) {
        this.ages = ages;
    }
}

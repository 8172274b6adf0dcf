/*
 * Maps one row of the local friends table through xUtils annotations. FriendsAdapter shows
 * realName, avatar and mobile on each row. It groups rows by equal header values and prints
 * headerNum in parentheses beside a group's header.
 */
package com.up360.newschool.android.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

//好友（本地表friends）
@Table(name = "friends")
public class FriendsBean {
    @Id
    private int id;
    private String userId;
    private String realName;
    private String avatar;
    private String mobile;
    /**
     * Rows with the same value form one section in FriendsAdapter, so the list should be sorted by
     * this field.
     */
    private String header;
    private int headerNum;
    /** 属于哪个登录用户 */
    private String isFrom;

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

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getHeaderNum() {
        return headerNum;
    }

    public void setHeaderNum(int headerNum) {
        this.headerNum = headerNum;
    }

    public String getIsFrom() {
        return isFrom;
    }

    public void setIsFrom(String isFrom) {
        this.isFrom = isFrom;
    }
}

/*
 * Maps one row of the local contacts table through xUtils database annotations: the @Id field is
 * the table key and the other fields become columns. It pairs a phone contact's number and name
 * with the matching app user's id, avatar and sex. It also holds a status code, a header with a
 * count, and the login user the row belongs to.
 */
package com.up360.newschool.android.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

//手机联系人（本地表contacts）
@Table(name = "contacts")
public class ContactsBean {
    /**
     * Local row key, kept apart from userId, which identifies the app user.
     */
    @Id
    private int id;
    private String mobile;
    private String userId;
    private String realName;
    private String avatar;
    private String sex;
    /** "0" 未注册（邀请），"1" 已是好友，"2" 已注册 */
    private String status;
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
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

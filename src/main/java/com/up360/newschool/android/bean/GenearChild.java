/*
 * Describes one child with a numeric user id, name, avatar, sex, relation, grade, school and
 * location fields, all kept as plain strings. It is Serializable with a fixed serialVersionUID, so
 * serialized copies stay readable while the field set is unchanged.
 */
package com.up360.newschool.android.bean;

import java.io.Serializable;

//孩子信息
public class GenearChild implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A long, unlike the string userId fields of the table beans, so the two kinds of id cannot be
     * compared directly.
     */
    private long userId;
    private String realName;
    private String avatar;
    private String sex;
    private String relation;
    private String grade;
    private String schoolName;
    private String areaCode;
    private String province;
    private String area;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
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

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
}

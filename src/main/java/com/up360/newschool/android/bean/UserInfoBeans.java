/*
 * Carries one user's profile, shared by the login, group-member and contact-list views, so any
 * field may be unset depending on which reply filled it. MineFragment parses it with fastjson from
 * the cached userInfo JSON, so JSON keys must match these property names. That screen shows
 * realName, mobile and avatar, shows the children section only for userType "G", and lists each
 * child. Besides server fields it also holds view-side data such as the sort rank and the index
 * letter.
 */
package com.up360.newschool.android.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

//用户信息（登录、群成员、通讯录共用）
public class UserInfoBeans implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A primitive long, so it reads 0 rather than null when the JSON leaves it out.
     */
    private long userId;
    /**
     * MineFragment compares this with "G" to decide whether the children section is shown; any
     * other value, or null, hides it.
     */
    private String userType;
    private String realName;
    private String mobile;
    private String avatar;
    /**
     * Null when the reply has no ages, so check before iterating.
     */
    private List<String> ages;
    private List<ClassBean> classes;
    /**
     * MineFragment checks this for null before turning each child into a clickable row; a missing
     * or empty list shows a count of 0.
     */
    private List<GenearChild> children;
    private String groupNickName;
    /** "1" 家委会主任 */
    private String isManager;
    /** "1" 班主任/群主 */
    private String isMaster;
    /**
     * Null when the reply carries no subjects; both keys and values are kept as strings.
     */
    private Map<String, String> subjects;
    /** 本地排序用的身份等级：3 班主任，2 家委会主任，1 普通 */
    private int grade;
    /**
     * A primitive boolean, so it is false until set.
     */
    private boolean canBeMove;
    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int groupId;
    /** 索引首字母 */
    private String header;
    /**
     * A primitive int that reads 0 when never set, kept alongside the header letter.
     */
    private int headerNum;
    private String className;
    private String userName;
    private String schoolName;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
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

    public List<String> getAges() {
        return ages;
    }

    public void setAges(List<String> ages) {
        this.ages = ages;
    }

    public List<ClassBean> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassBean> classes) {
        this.classes = classes;
    }

    public List<GenearChild> getChildren() {
        return children;
    }

    public void setChildren(List<GenearChild> children) {
        this.children = children;
    }

    public String getGroupNickName() {
        return groupNickName;
    }

    public void setGroupNickName(String groupNickName) {
        this.groupNickName = groupNickName;
    }

    public String getIsManager() {
        return isManager;
    }

    public void setIsManager(String isManager) {
        this.isManager = isManager;
    }

    public String getIsMaster() {
        return isMaster;
    }

    public void setIsMaster(String isMaster) {
        this.isMaster = isMaster;
    }

    public Map<String, String> getSubjects() {
        return subjects;
    }

    public void setSubjects(Map<String, String> subjects) {
        this.subjects = subjects;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public boolean isCanBeMove() {
        return canBeMove;
    }

    public void setCanBeMove(boolean canBeMove) {
        this.canBeMove = canBeMove;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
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

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }
}

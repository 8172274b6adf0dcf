/*
 * Describes a class by numeric id, class name and school name. It is Serializable with a fixed
 * serialVersionUID, so serialized copies stay compatible as long as the fields stay the same.
 */
package com.up360.newschool.android.bean;

import java.io.Serializable;

//班级
public class ClassBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private long classId;
    private String className;
    private String schoolName;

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

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }
}

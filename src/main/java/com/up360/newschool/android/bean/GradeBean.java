/*
 * Holds one grade as a string id and a display name, with plain getters and setters.
 */
package com.up360.newschool.android.bean;

//年级
public class GradeBean {
    private String gradeId;
    private String gradeName;

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }
}

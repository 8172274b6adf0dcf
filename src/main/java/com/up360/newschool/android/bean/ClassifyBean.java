/*
 * Holds one parent-school category as a string type id and a display name.
 */
package com.up360.newschool.android.bean;

//家长学堂的分类
public class ClassifyBean {
    private String typeId;
    private String typeName;

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}

/*
 * Pairs an id with the text of a relationship to a child, both held as strings.
 */
package com.up360.newschool.android.bean;

//与孩子的关系
public class RelationBean {
    private String id;
    private String relation;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }
}

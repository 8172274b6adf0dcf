/*
 * Carries the params part of a request's moJson as one JSON text string.
 */
package com.up360.newschool.android.bean;

//请求moJson中的params部分（json文本）
public class ParamsJson {
    private String params;

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}

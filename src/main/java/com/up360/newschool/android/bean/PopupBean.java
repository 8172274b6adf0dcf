/*
 * Describes one row of a popup menu: an icon given as a drawable resource id, plus the text shown
 * beside it.
 */
package com.up360.newschool.android.bean;

//弹出菜单的一行
public class PopupBean {
    /** 图标的drawable id */
    private int logoId;
    private String content;

    public int getLogoId() {
        return logoId;
    }

    public void setLogoId(int logoId) {
        this.logoId = logoId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

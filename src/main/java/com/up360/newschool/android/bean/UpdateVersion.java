/*
 * Holds a version string and the app address that goes with it, both as plain text.
 */
package com.up360.newschool.android.bean;

//版本更新信息
public class UpdateVersion {
    private String appUrl;
    private String version;

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}

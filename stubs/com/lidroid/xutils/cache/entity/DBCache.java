/*
 * Stand-in for the modified xUtils 2 (com.lidroid.xutils) this app used, which no registry serves:
 * one cached response body (value) under its urlKey, with the time it was stored.
 */
package com.lidroid.xutils.cache.entity;

public class DBCache {

    private int id;
    private String urlKey;
    private String value;
    private long inTime;

    public DBCache() {
    }

    public DBCache(String urlKey, String value) {
        this.urlKey = urlKey;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrlKey() {
        return urlKey;
    }

    public String getValue() {
        return value;
    }

    public long getInTime() {
        return inTime;
    }

    public void setInTime(long inTime) {
        this.inTime = inTime;
    }
}

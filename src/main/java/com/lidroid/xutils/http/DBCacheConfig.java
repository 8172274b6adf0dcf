/*
 * Default cache policy: every key is cached, and every key gets HIGH_FREQUENCY as its expiry age;
 * subclasses can override either method.
 */
package com.lidroid.xutils.http;

/**
 * 本地缓存配置
 */

public class DBCacheConfig {

    public static final Long HIGH_FREQUENCY=300000L;
    public static final Long LOW_FREQUENCY=1440000L;
    protected Long getFrequency(String urlKey){
            return HIGH_FREQUENCY;
    }

    protected boolean isCache(String urlKey){
        return true;
    }
}

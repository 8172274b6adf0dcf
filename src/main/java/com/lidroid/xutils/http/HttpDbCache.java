/*
 * Reads and writes DBCache rows through DbUtils, keyed by urlKey, and uses DBCacheConfig to decide
 * what is stored and when a stored row counts as expired. Both db and dbCacheConfig must be set
 * through their setters before any read or write, because check runs first and throws otherwise.
 */
package com.lidroid.xutils.http;

import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.cache.entity.DBCache;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

/**
 * 本地网络访问缓存
 *
 */
public class HttpDbCache {

    private DbUtils db;
    private DBCacheConfig dbCacheConfig;

    public DbUtils getDb() {
        return db;
    }

    public void setDb(DbUtils db) {
        this.db = db;
    }

    /**
     * Returns the first row whose urlKey matches, or null in three cases: no such row exists, the
     * query throws DbException, or isExpire is set and the row is too old. The expiry age comes
     * from getFrequency(mapKey), not from urlKey.
     */
    public DBCache getDbCache(String urlKey, boolean isExpire, String mapKey) {
        check();
        DBCache dbCache = null;
        try {
            dbCache = db.findFirst(Selector.from(DBCache.class).where("urlKey", "=", urlKey));
        } catch (DbException e) {
            e.printStackTrace();
            LogUtils.d("message" + e.getMessage());
        }
        if (dbCache != null && isExpire) {
            // Age is in milliseconds. With the default 300000, a row stored at 1,000,000 and read
            // at 1,400,000 is 400000 old, so null is returned.
            if (System.currentTimeMillis() - dbCache.getInTime() > dbCacheConfig.getFrequency(mapKey)) {
                dbCache = null;
            }
        }
        return dbCache;
    }

    /**
     * Upserts by urlKey and stamps inTime with the current time. An existing row has only value
     * and inTime rewritten.
     */
    public void saveDbCache(DBCache cache, String mapKey) {
        check();
        DBCache dbCache = null;
        if (dbCacheConfig.isCache(mapKey)) {
            try {
                Log.e("cache", "urlkey:" + cache.getUrlKey());
                dbCache = db.findFirst(Selector.from(DBCache.class).where("urlKey", "=", cache.getUrlKey()));
            } catch (DbException e) {
                e.printStackTrace();
            }
            cache.setInTime(System.currentTimeMillis());
            if (dbCache != null) {
                cache.setId(dbCache.getId());
                Log.e("cache", "dbCache: not null");
                try {
                    db.update(cache, "value", "inTime");
                } catch (DbException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("cache", "dbCache: null");
                try {
                    db.save(cache);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public DBCacheConfig getDbCacheConfig() {
        return dbCacheConfig;
    }

    public void setDbCacheConfig(DBCacheConfig dbCacheConfig) {
        this.dbCacheConfig = dbCacheConfig;
    }

    public void check() {
        if (db == null || dbCacheConfig == null) {
            throw new IllegalArgumentException(
                    "db 不能为空");
        }
    }
}

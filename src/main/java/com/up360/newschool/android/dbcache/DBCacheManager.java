/*
 * Reads cached HTTP responses back out of the xUtils DBCache table. Each getter rebuilds a urlKey
 * string from the endpoint, JSON parameters and the stored user id, then looks up that row. It
 * parses the stored JSON into a ResponseResult and returns its data only when the result code is
 * 1, otherwise null. Lookups use DBHelper's static dbUtils, which this class never creates, so
 * DBHelper.getInstance must have run before any getter.
 */
package com.up360.newschool.android.dbcache;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.cache.entity.DBCache;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.up360.newschool.android.bean.GroupBean;
import com.up360.newschool.android.bean.ResponseResult;
import com.up360.newschool.android.bean.UserInfoBeans;
import com.up360.newschool.android.utils.SharedPreferencesUtils;

import java.util.List;

/**
 * 用于获取 dbcache缓存的数据
 * */
public class DBCacheManager extends DBHelper {

    public static DBCacheManager dbCacheManager;
    /**
     * Holds the last context passed to getCacheManager; getCacheUrl reads shared preferences
     * through it, and every call replaces it.
     */
    public static Context con;

    /**
     * Returns the same shared DBCacheManager as getCacheManager, typed as DBHelper.
     */
    public static DBHelper getInstance(Context context){
        // Returns the DBCacheManager singleton, not the DBHelper one, so calling this on
        // DBCacheManager does not open dbUtils.
        return getCacheManager(context);

    }


    public static DBCacheManager getCacheManager(Context context){
        con = context;
        if (null == dbCacheManager){
            dbCacheManager =new DBCacheManager();
            // The nested call finds the instance already set and returns at once.
            getCacheManager(context);
        }
        return dbCacheManager;

    }

    /**
     * 获取班级列表
     * */
    public List<GroupBean> getGroupListCache (String shortUrl){
        List<GroupBean> groupBeans = null;

        // If no row matches the key, or the result code is not 1, the method returns null, so null
        // means nothing usable is cached.
        String urlCache = getCacheUrl(shortUrl,"","");
        DBCache dbCache = getDbCache(urlCache);

        if (null!= dbCache){
            ResponseResult<List<GroupBean>> result = JSON.parseObject(dbCache.getValue(), new TypeReference<ResponseResult<List<GroupBean>>>(){});
            if (result.getResult()==1){
                groupBeans= result.getData();
            }
        }

        return groupBeans;
    }

    /**
     * 获取个人信息
     *
     * */
    public UserInfoBeans getSinpleCache(String shortUrl, String otherUserid){

        UserInfoBeans bean =null;
        String urlCache = getCacheUrl(shortUrl,otherUserid,"");
        DBCache dbCache = getDbCache(urlCache);

        if (null!= dbCache){
            ResponseResult<UserInfoBeans> result = JSON.parseObject(dbCache.getValue(), new TypeReference<ResponseResult<UserInfoBeans>>(){});
            if (result.getResult()==1){
                bean = result.getData();
            }
        }
        return bean;
    }

    public UserInfoBeans getGroupMemberCache(String shortUrl, String groupdId){
        UserInfoBeans bean =null;
        String urlCache = getCacheUrl(shortUrl,"",groupdId);
        DBCache dbCache = getDbCache(urlCache);

        if (null!= dbCache){
           ResponseResult<UserInfoBeans> result = JSON.parseObject(dbCache.getValue(), new TypeReference<ResponseResult<UserInfoBeans>>(){});
            if (result.getResult()==1){
                bean = result.getData();
            }
        }
        return bean;
    }



    /**
     * 获取某个cache对象
     * */
    public DBCache getDbCache(String urlCache){
        // The match is exact equality on urlKey, so the rebuilt key must equal the stored one
        // character for character. The first matching row wins, and a query error also yields
        // null.
        WhereBuilder wb = WhereBuilder.b("urlKey", "=", urlCache);
        DBCache dbCache = getFirstByQuery(DBCache.class,wb);
        return dbCache;
    }

    /**
     * 初始化cacheurl
     * */
    private String getCacheUrl(String shortUrl,String otherUserid,String groupId){
        // Example for the class list with stored userId 42: shortUrl followed by
        // {"groupIds":[]}&userId=42. The group-member key puts groupId as a bare JSON number, and
        // the user key quotes otherUserid with isCurUser "0". Any other shortUrl leaves url empty.
        SharedPreferencesUtils sh = new SharedPreferencesUtils(con);
        String userId =sh.getStringValues("userId");
        String url="";
        /**
         * 如果是获取班级列表 我们直接通过shortUrl获取缓存对象
         * */
        if (shortUrl.equals("http://mobile.schoolapp.example/05/0")){
            url =shortUrl+"{\"groupIds\":[]}&userId="+userId;
        }
        if (shortUrl.equals("http://mobile.schoolapp.example/05/14")){
            url =shortUrl+"{\"groupId\":"+ groupId +"}&userId="+userId;
        }

        if (shortUrl.equals("http://mobile.schoolapp.example/04/1")){
            url =shortUrl+"{\"isCurUser\":\"0\",\"userId\":\""+otherUserid+"\"}&userId="+userId;
        }

        return url;
    }

}

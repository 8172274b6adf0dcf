/*
 * Reads and writes string and boolean values in one private preferences file. Each put commits at
 * once, so the value is stored when the call returns and every instance opened on the same file
 * reads it.
 */
package com.up360.newschool.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @desc 本地偏好存储，整个应用共用一个文件
 **/
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "parentsschool";
    private SharedPreferences sharedPreferences;

    public SharedPreferencesUtils(Context context) {
        sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 没有该键时返回""
     */
    public String getStringValues(String key) {
        return getStringValues(key, "");
    }

    /**
     * defValue is returned only when the key is absent; a value stored under the key with another
     * type makes getString throw ClassCastException.
     */
    public String getStringValues(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    /**
     * commit() writes synchronously on the calling thread; its success result is not passed back.
     */
    public void putStringValues(String key, String value) {
        sharedPreferences.edit().putString(key, value).commit();
    }

    public boolean getBooleanValues(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public void putBooleanValues(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).commit();
    }
}

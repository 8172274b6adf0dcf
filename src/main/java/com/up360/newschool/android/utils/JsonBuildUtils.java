/*
 * Builds the JSON envelope sent as a POST body, made of a random number, an MD5-signed session key
 * and the caller's params object.
 */
package com.up360.newschool.android.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.util.MD5Util;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc @jsonbuild的工具类
 **/
public class JsonBuildUtils {
	public static final String fixString = "SESSION_SALT_PLACEHOLDER";

	/**
	 * @desc 将数据构建为标准数据的j类
	 * @param url
	 * @param paramsObject
	 * @param context
	 * @return String
	 **/
	public static String getConsMapJson(String url, Object paramsObject,
			Context context) {
		SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(
				context);
		String imei = sharedPreferencesUtils.getStringValues("imei");
		String userId = sharedPreferencesUtils.getStringValues("userId");
		String params = null;
		// Math.random() lies in [0, 1), so random ranges over 10000 to 19999.
		int random = (int) (Math.random() * 10000 + 10000);
		// Only the URL path enters the hash; the login path 00/1 becomes /00/1.
		String s = url.replaceAll("http://mobile.school-platform.example/", "/");
		String sessionkey = MD5Util.stringToMD5(s + fixString + random);
		// The key is MD5(path + fixString + random) followed by ;imei;userId, both read from
		// preferences.
		sessionkey = sessionkey + ";" + imei + ";" + userId;
		Map<String, Object> consMap = new HashMap<String, Object>();
		consMap.put("random", random);
		consMap.put("sessionKey", sessionkey);
		consMap.put("params", paramsObject);
		params = JSON.toJSONString(consMap);
		return params;
	}

	public static void main(String[] args) {
		Map<String, Object> loginMap = new HashMap<String, Object>();
		loginMap.put("username", "demo_user");
		loginMap.put("password", "123456");

		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("username", "demo_user");
		paramsMap.put("password", "123456");
		paramsMap.put("login", loginMap);
	}
}

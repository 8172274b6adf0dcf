/*
 * Turns server JSON into ResponseResult objects with fastjson and parses a relation map into a
 * sorted list of RelationBean. Failures become a 601 code or a partial list rather than an
 * exception.
 */
package com.up360.newschool.android.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.up360.newschool.android.bean.RelationBean;
import com.up360.newschool.android.bean.ResponseResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc @json解析工具类
 **/
public class JsonParseUtils {

	/**
	 * @desc 将json转化为封装的json类
	 * @param <T>
	 * @param json
	 * @param type
	 * @return ResponseResult<T>
	 **/
	public static <T> ResponseResult<T> jsonToObject(String json, TypeReference<ResponseResult<T>> type) {
		ResponseResult<T> result = null;
		try {
			result = JSON.parseObject(json, type);
		} catch (Exception e) {
			// Any parse exception yields an empty result with code 601, which HttpNewUtils shows
			// as a JSON error toast.
			result = new ResponseResult<T>();
			result.setResult(601);
			e.printStackTrace();
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 解析用户关系配置json 对象
	 * 
	 * @param relationJson
	 * @return
	 */
	public static ArrayList<RelationBean> parseRelationJson(String relationJson) {
		ArrayList<RelationBean> rList=new ArrayList<RelationBean>();
		try {
			JSONObject jsObj = new JSONObject(relationJson);
			Iterator<String> iterator=jsObj.keys();
			// Each key becomes an id and its string value the relation; a JSONException stops
			// reading but keeps the beans already added.
			while (iterator.hasNext()) {//key
				String key=iterator.next();
				RelationBean relationBean=new RelationBean();
				relationBean.setId(key);
				relationBean.setRelation(jsObj.getString(key));
				rList.add(relationBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Collections.sort(rList, new Comparator<RelationBean>() {

			@Override
			public int compare(RelationBean lhs, RelationBean rhs) {
				// Ids compare as strings, so "10" sorts before "2".
				return lhs.getId().compareTo(rhs.getId());
			}
		});
		
		 return rList;
	}
}

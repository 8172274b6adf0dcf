/*
 * Shortens text for display: null becomes "", newlines are removed, and text longer than the limit
 * is cut with "..." appended.
 */
package com.up360.newschool.android.utils;

public class StringUtils {
	
	/**
	 * 
	 * 获取字符串的长度，超过限定长度加省略号
	 * @param content
	 * @param length
	 * @return
	 *
	 */
	public static String getStringLength(String content,int length){
		
		if(content == null){
			return "";
		}
		
		content = content.replace("\n", "");
		
		// Example: "abcdef" with length 4 gives "abcd...", so the result can run three characters
		// past the limit.
		if(content.length() > length){
			content = content.substring(0, length) + "...";
		}
		
		return content;
	}

}

/*
 * Checks whether a string consists only of Chinese characters.
 */
package com.up360.newschool.android.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @desc @输入校验工具类
 **/
public class InputValidateUtils {

	public static boolean isChinese(String inputStr) {
	    boolean resultFlag;
	    String regStr = "^[\u4E00-\u9FA5]+$";
	    Pattern p = Pattern.compile(regStr);
	    Matcher m = p.matcher(inputStr);
	    // True only when there is at least one character and every one lies in U+4E00 to U+9FA5,
	    // so "" gives false.
	    if (m.find()) {
	       System.out.println("匹配了");
	       resultFlag = true;
	    } else {
	       System.out.println("不匹配了");
	       resultFlag = false;
	    }
	    return resultFlag;
	  }
}

package com.up360.newschool.android.utils;

/**
 * @desc 发公告页面的来源标记（bundle中的"path"）
 **/
public class UrlPath {
    /** 从首页菜单打开 */
    public static final String new_notice_from_main = "new_notice_from_main";
    /** 从群公告列表打开 */
    public static final String new_notice_from_notice_list = "new_notice_from_notice_list";
}

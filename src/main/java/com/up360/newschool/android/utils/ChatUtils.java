/*
 * Scans the GroupBean list for the first entry whose hxGroupId equals the given id and returns its
 * group name; a null id or a null list matches nothing.
 */
package com.up360.newschool.android.utils;

import com.up360.newschool.android.bean.GroupBean;

import java.util.List;

/**
 * @desc 聊天相关工具类
 **/
public class ChatUtils {

    /**
     * 按聊天群id找群名称，找不到时返回该id
     */
    public static String getGroupName(String hxGroupId, List<GroupBean> groupBeans) {
        if (groupBeans != null) {
            for (GroupBean groupBean : groupBeans) {
                if (hxGroupId != null && hxGroupId.equals(groupBean.getHxGroupId())) {
                    return groupBean.getGroupName();
                }
            }
        }
        return hxGroupId;
    }
}

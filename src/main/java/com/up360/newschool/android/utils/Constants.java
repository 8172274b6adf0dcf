/*
 * Holds app-wide values: the logged-in user's id, the app's directory on external storage and the
 * notification preference keys. The storage path is computed once, when the class is first loaded.
 */
package com.up360.newschool.android.utils;

import android.os.Environment;

/**
 * @desc 全局常量
 **/
public class Constants {
    /** 当前登录用户的id，未登录时为0 */
    public static long USER_ID = 0;

    /** 应用在sd卡上的目录（以/结尾） */
    public static String APP_SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/parentsschool/";

    /** 消息通知设置的偏好键 */
    public static final String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";
    /**
     * Keys for the sound and vibrate notification switches.
     */
    public static final String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
    public static final String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";
    /** 不提醒的群（json列表） */
    public static final String SHARED_KEY_NOT_NOTIFY_GROUP = "shared_key_not_notify_group";
}

/*
 * Starts the chat SDK when the process starts and keeps process-wide state: a static handle to
 * itself, the shared list of the user's groups, and the chat login name and password.
 */
package com.up360.newschool.android.application;

import android.app.Application;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.up360.newschool.android.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 应用入口：初始化聊天，保存当前的聊天账号和群列表
 **/
public class MyApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static MyApplication instance;

    /** 我的群（MainActivity、群列表请求后更新） */
    public List<GroupBean> groupBeansList = new ArrayList<GroupBean>();

    /** 聊天登录用的账号和密码 */
    private String userName;
    private String password;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        EMChat.getInstance().init(this);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 退出聊天登录
     */
    public void logout() {
        // The SDK is logged out before the stored credentials are cleared, and afterwards
        // getUserName returns null.
        EMChatManager.getInstance().logout();
        userName = null;
        password = null;
    }
}

package com.up360.newschool.android.fragment;

import android.os.Message;

public class MineFragment extends BaseFragment {
    public static boolean isUserInfoChange = false;

    @Override
    protected void loadViewLayout() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}

package com.up360.parentsschool.android.activity;

import android.os.Message;

public class HNoticeDetailActivity extends BaseActivity {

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

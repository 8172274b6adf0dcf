/*
 * Registration screen that only sets its title from the "type" extra; it registers no listeners,
 * loads no data and handles no messages.
 */
package com.up360.parentsschool.android.activity;

import android.os.Bundle;
import android.os.Message;

/**
 * @description 注册页（type: "G" 家长, "T" 老师）
 */
public class RegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();
    }

    @Override
    protected void loadViewLayout() {
        String type = getIntent().getStringExtra("type");
        // Only "T" gives the teacher title; "G", any other value or a missing extra shows the
        // parent title.
        setTitleText("T".equals(type) ? "老师注册" : "家长注册");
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

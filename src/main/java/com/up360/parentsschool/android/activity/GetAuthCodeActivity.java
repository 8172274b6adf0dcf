/*
 * Shows the verification-code screen. It is titled for password recovery when operateType is
 * "get_authcode_update_pwd" and for getting a code otherwise.
 */
package com.up360.parentsschool.android.activity;

import android.os.Bundle;
import android.os.Message;

/**
 * @description 获取验证码（operateType "get_authcode_update_pwd" 为找回密码）
 */
public class GetAuthCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        init();
    }

    @Override
    protected void loadViewLayout() {
        String operateType = getIntent().getStringExtra("operateType");
        // Any other or missing operateType gets the general title. equals is called on the
        // constant, so a null extra is handled too.
        setTitleText("get_authcode_update_pwd".equals(operateType) ? "找回密码" : "获取验证码");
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

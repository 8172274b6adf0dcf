/*
 * Two buttons route a teacher to a new notice. The class button opens HNewNoticeActivity with no
 * extras, and the group button opens GNewNoticeActivity with the "path" extra set to
 * UrlPath.new_notice_from_main.
 */
package com.up360.parentsschool.android.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.up360.newschool.android.utils.UrlPath;

/**
 * 老师发通知：班级通知或群公告
 */
public class SendNoticeChooseActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_notice_choice);
        init();
    }

    @Override
    protected void loadViewLayout() {
        setTitleText("发通知");
    }

    @Override
    protected void setListener() {
        findViewById(R.id.send_class_btn).setOnClickListener(this);
        findViewById(R.id.send_group_btn).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_class_btn) {
            activityIntentUtils.turnToNextActivity(HNewNoticeActivity.class);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("path", UrlPath.new_notice_from_main);
            activityIntentUtils.turnToNextActivity(GNewNoticeActivity.class, bundle);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}

/*
 * Shows the welcome layout and waits for its button, which opens MainActivity; the screen sets no
 * title, loads no data and handles no messages.
 */
package com.up360.parentsschool.android.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

/**
 * @description 首次启动的欢迎页，点按钮进入主页
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        init();
    }

    @Override
    protected void loadViewLayout() {
    }

    @Override
    protected void setListener() {
        // The button is looked up by id rather than injected, because this screen does not call
        // ViewUtils.inject.
        findViewById(R.id.welcome_page_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityIntentUtils.turnToNextActivity(MainActivity.class);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}

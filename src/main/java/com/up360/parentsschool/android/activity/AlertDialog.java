/*
 * Shows the text passed in the "msg" extra on a dialog-styled screen and closes when the confirm
 * button is tapped.
 */
package com.up360.parentsschool.android.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

/**
 * 提示框（对话框样式的界面）：显示传来的 "msg"，点确定关闭
 */
public class AlertDialog extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before loadViewLayout and setListener look up their views
        // from it by id.
        setContentView(R.layout.alert_dialog);
        init();
    }

    @Override
    protected void loadViewLayout() {
        ((TextView) findViewById(R.id.alert_message)).setText(getIntent().getStringExtra("msg"));
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
    }

    /**
     * No message is handled here, and false is returned for every one.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}

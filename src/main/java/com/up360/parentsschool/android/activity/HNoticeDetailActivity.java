/*
 * Shows one notice taken from the extras: the inbox notice when "noticeInbox" is present,
 * otherwise the outbox notice from "noticeOutbox". Both paths fill the same five fields through
 * show, and the controls meant for group notices are hidden. Opening an inbox notice marks it read
 * in the local database and returns operateType 1 to the caller.
 */
package com.up360.parentsschool.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.bean.NoticeInboxBean;
import com.up360.newschool.android.bean.NoticeOutboxBean;
import com.up360.newschool.android.dbcache.NoticeDBHelper;

/**
 * 通知详情：收到的（noticeInbox，看过即标为已读并回报 operateType=1）或发出的（noticeOutbox）
 */
public class HNoticeDetailActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.hts_notice_detail_title_text)
    private TextView titleTextView;
    @ViewInject(R.id.hts_notice_detail_sendname_text)
    private TextView sendNameTextView;
    @ViewInject(R.id.hts_notice_detail_sendtime_text)
    private TextView sendTimeTextView;
    @ViewInject(R.id.hts_notice_detail_object_text)
    private TextView objectTextView;
    @ViewInject(R.id.hts_notice_detail_content_text)
    private TextView contentTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h_notice_detail);
        ViewUtils.inject(this);
        init();
    }

    @Override
    protected void loadViewLayout() {
        setTitleText("通知详情");
        // 上一条/下一条和底部操作只用于群公告
        int[] groupOnly = {R.id.title_bar_noitce_next_btn, R.id.title_bar_noitce_last_btn, R.id.hts_notice_detail_forward_layout,
                R.id.bottom_line1, R.id.hts_notice_detail_delete_layout, R.id.bottom_line2, R.id.hts_notice_detail_new_layout};
        for (int id : groupOnly) {
            findViewById(id).setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        findViewById(R.id.title_bar_back_btn).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        NoticeInboxBean inbox = (NoticeInboxBean) bundle.getSerializable("noticeInbox");
        // The inbox extra wins, and the outbox extra is read only when it is absent.
        if (inbox != null) {
            show(inbox.getTitle(), inbox.getSendName(), inbox.getSendTime(),
                    inbox.getNoticeType() == 2 ? "系统通知" : inbox.getClassName(), inbox.getContent());
            NoticeDBHelper.install(context).readNotice(inbox.getId());
            Intent data = new Intent();
            data.putExtra("operateType", 1);
            // The result is set right away, so the caller gets operateType 1 however this screen
            // is closed.
            setResult(RESULT_OK, data);
        } else {
            NoticeOutboxBean outbox = (NoticeOutboxBean) bundle.getSerializable("noticeOutbox");
            // Outbox notices are the user's own, so the sender shown is the realName stored in
            // shared preferences.
            show(outbox.getTitle(), sharedPreferencesUtils.getStringValues("realName"), outbox.getSendTime(),
                    outbox.getObjects(), outbox.getContent());
        }
    }

    private void show(String title, String sendName, String sendTime, String object, String content) {
        titleTextView.setText(title);
        sendNameTextView.setText(sendName);
        sendTimeTextView.setText(sendTime);
        objectTextView.setText(object);
        contentTextView.setText(content);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered, so any click here closes the screen.
        finish();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}

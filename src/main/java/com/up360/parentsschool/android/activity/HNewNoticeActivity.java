/*
 * Lets a teacher send a notice to one of their classes. The class list is parsed from the userInfo
 * JSON in shared preferences, the first class is preselected and a picker dialog changes the
 * choice. sendNotice stores the notice in the local outbox first, then posts it. handleMessage
 * receives the response, marks the outbox row as sent only when the result is 1, and closes the
 * screen either way.
 */
package com.up360.parentsschool.android.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.adapter.DialogListviewAdapter;
import com.up360.newschool.android.bean.ClassBean;
import com.up360.newschool.android.bean.NoticeOutboxBean;
import com.up360.newschool.android.bean.ResponseResult;
import com.up360.newschool.android.bean.UserInfoBeans;
import com.up360.newschool.android.dbcache.NoticeDBHelper;
import com.up360.newschool.android.fragment.HomeToSchoolFragment;
import com.up360.newschool.android.utils.HttpNewUtils;
import com.up360.newschool.android.utils.JsonBuildUtils;
import com.up360.newschool.android.utils.TimeUtils;
import com.up360.newschool.android.utils.ToastUtil;
import com.up360.newschool.android.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 老师给自己的一个班级发通知（/02/1）；通知先存入发件箱，发送结果记为它的发送状态
 */
public class HNewNoticeActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.new_notice_object_text)
    private TextView objectTextView;
    @ViewInject(R.id.new_notice_title_edit)
    private EditText titleEdit;
    @ViewInject(R.id.new_notice_content_edit)
    private EditText contentEdit;
    /**
     * Stays empty when userInfo is missing or has no classes. Nothing is then preselected, and
     * sendNotice refuses to send.
     */
    private List<ClassBean> classes = new ArrayList<ClassBean>();
    private ClassBean classBean;
    private NoticeOutboxBean noticeOutboxBean;
    private NoticeDBHelper noticeDBHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h_newnotice);
        ViewUtils.inject(this);
        init();
    }

    @Override
    protected void loadViewLayout() {
        setTitleText("发通知");
        showRightBtn("发送");
        // The helper is created here, before sendNotice and handleMessage use it.
        noticeDBHelper = NoticeDBHelper.install(context);
    }

    @Override
    protected void setListener() {
        tabRightButton.setOnClickListener(this);
        findViewById(R.id.new_notice_add_class_text).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        UserInfoBeans user = JSON.parseObject(sharedPreferencesUtils.getStringValues("userInfo"), UserInfoBeans.class);
        if (user != null && user.getClasses() != null) {
            classes = user.getClasses();
        }
        if (!classes.isEmpty()) {
            choose(classes.get(0));
        }
    }

    private void choose(ClassBean bean) {
        classBean = bean;
        objectTextView.setText(bean.getClassName());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_notice_add_class_text) {
            ArrayList<String> names = new ArrayList<String>();
            for (ClassBean bean : classes) {
                names.add(bean.getClassName());
            }
            View view = inflater.inflate(R.layout.view_popup_list, null);
            ListView listView = (ListView) view.findViewById(R.id.view_popup_listview);
            listView.setAdapter(new DialogListviewAdapter(context, names));
            final CustomDialog.Builder builder = new CustomDialog.Builder(context);
            builder.setTitle("选择班级").setContentView(view).create().show();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Names are listed in the order of classes, so the tapped position indexes
                    // classes directly.
                    choose(classes.get(position));
                    builder.dimiss();
                }
            });
        } else {
            sendNotice();
        }
    }

    private void sendNotice() {
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        if (classBean == null || "".equals(title) || "".equals(content)) {
            ToastUtil.show(context, "请填写发送对象、标题和内容");
            return;
        }
        noticeOutboxBean = new NoticeOutboxBean();
        noticeOutboxBean.setTitle(title);
        noticeOutboxBean.setContent(content);
        noticeOutboxBean.setObjects(classBean.getClassName());
        noticeOutboxBean.setObjectIds(String.valueOf(classBean.getClassId()));
        // The row is saved with status 2 before the request goes out, so the outbox holds the
        // notice even if the post fails. handleMessage changes it to 1 only on success.
        noticeOutboxBean.setSendStatus(2);
        noticeOutboxBean.setSendTime(TimeUtils.getCurrentTime(TimeUtils.dateFormat));
        noticeOutboxBean.setNoticeType(1);
        noticeDBHelper.saveNoticeOutbox(noticeOutboxBean);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("title", title);
        params.put("content", content);
        params.put("objectType", "2");
        // userId must be a decimal number string. Otherwise Long.parseLong throws
        // NumberFormatException and nothing is posted, though the outbox row is already saved.
        params.put("sendUserId", Long.parseLong(userId));
        params.put("noticeType", 1);
        ArrayList<Long> objectIds = new ArrayList<Long>();
        // The single chosen class is sent as a one-element id list.
        objectIds.add(classBean.getClassId());
        params.put("objectIds", objectIds);
        RequestParams requestParams = new RequestParams();
        // The whole request travels as one body field, moJson, built from the service address and
        // the params map.
        requestParams.addBodyParameter("moJson", JsonBuildUtils.getConsMapJson("http://mobile.notice-service.example/02/1", params, context));
        // The response comes back through handler with what set to R.id.getSendNotice, the case
        // handleMessage checks for.
        new HttpNewUtils<String>(context, requestParams, "http://mobile.notice-service.example/02/1", R.id.getSendNotice, handler,
                new TypeReference<ResponseResult<String>>() {
                }).httpPost();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == R.id.getSendNotice) {
            ResponseResult<String> result = (ResponseResult<String>) msg.obj;
            // A result of 1 counts as success. Any other value leaves the outbox row at status 2
            // and only shows the failure toast.
            if (result.getResult() == 1) {
                noticeDBHelper.updateSendStatus(noticeOutboxBean.getId(), 1);
                ToastUtil.show(context, "通知发送成功！");
            } else {
                ToastUtil.show(context, "通知发送失败！");
            }
            // 回到通知标签时显示发件箱
            HomeToSchoolFragment.isSendNotice = true;
            // Both outcomes close the screen, so the entered title and content are not kept for
            // another try.
            finish();
        }
        // false is returned for every message, handled or not.
        return false;
    }
}

/*
 * Lets the user post a notice to one of their groups. initData takes the group list and preselects
 * its first entry, and a picker dialog changes the choice. Sending checks the fields, then builds
 * two things carrying the same title, content, names and id: a GroupMsgBean as the local copy and
 * a group command message. The local copy is saved, and the screen closed, only after the SDK
 * reports success.
 */
package com.up360.parentsschool.android.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.adapter.DialogListviewAdapter;
import com.up360.newschool.android.bean.GroupBean;
import com.up360.newschool.android.bean.GroupMsgBean;
import com.up360.newschool.android.dbcache.MsgDbHelper;
import com.up360.newschool.android.fragment.HomeToSchoolFragment;
import com.up360.newschool.android.utils.ToastUtil;
import com.up360.newschool.android.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 给我的一个群发公告：群里发一条 "group_notice" 透传消息，自己也留一份
 */
public class GNewNoticeActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.new_notice_object_text)
    private TextView objectTextView;
    @ViewInject(R.id.new_notice_title_edit)
    private EditText titleEdit;
    @ViewInject(R.id.new_notice_content_edit)
    private EditText contentEdit;
    /**
     * Starts empty so the picker and the loops still work when getGroupList returns null.
     */
    private List<GroupBean> groups = new ArrayList<GroupBean>();
    private GroupBean groupBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h_newnotice);
        ViewUtils.inject(this);
        init();
    }

    @Override
    protected void loadViewLayout() {
        setTitleText("发公告");
        showRightBtn("发送");
    }

    @Override
    protected void setListener() {
        tabRightButton.setOnClickListener(this);
        findViewById(R.id.new_notice_add_class_text).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        List<GroupBean> groupList = getGroupList();
        if (groupList != null) {
            groups = groupList;
        }
        if (!groups.isEmpty()) {
            choose(groups.get(0));
        }
    }

    /**
     * The chosen target stays null when there are no groups, and sendNotice refuses to send until
     * one is set.
     */
    private void choose(GroupBean bean) {
        groupBean = bean;
        objectTextView.setText(bean.getGroupName());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_notice_add_class_text) {
            ArrayList<String> names = new ArrayList<String>();
            for (GroupBean bean : groups) {
                names.add(bean.getGroupName());
            }
            View view = inflater.inflate(R.layout.view_popup_list, null);
            ListView listView = (ListView) view.findViewById(R.id.view_popup_listview);
            // Names are added in the order of groups, so a tapped position in the dialog indexes
            // groups directly.
            listView.setAdapter(new DialogListviewAdapter(context, names));
            final CustomDialog.Builder builder = new CustomDialog.Builder(context);
            builder.setTitle("选择群").setContentView(view).create().show();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    choose(groups.get(position));
                    builder.dimiss();
                }
            });
        } else {
            // The only other registered click is the title-bar send button.
            sendNotice();
        }
    }

    private void sendNotice() {
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        // Title and content are trimmed first, so whitespace-only input counts as empty.
        if (groupBean == null || "".equals(title) || "".equals(content)) {
            ToastUtil.show(context, "请填写发送对象、标题和内容");
            return;
        }
        final GroupMsgBean groupMsg = new GroupMsgBean();
        groupMsg.setTitle(title);
        groupMsg.setContent(content);
        groupMsg.setGroupName(groupBean.getGroupName());
        groupMsg.setSendName(sharedPreferencesUtils.getStringValues("realName"));
        groupMsg.setIsfrom(userId);
        groupMsg.setIsRead("1");
        // 属性名与 MainActivity 收群公告时读的一致
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setReceipt(groupBean.getHxGroupId());
        message.addBody(new CmdMessageBody("group_notice"));
        message.setAttribute("title", title);
        message.setAttribute("content", content);
        message.setAttribute("groupName", groupMsg.getGroupName());
        message.setAttribute("sendName", groupMsg.getSendName());
        // The SDK message id doubles as the notice id, both in the sent attribute and in the local
        // copy, so the receivers' notice and this record share one id.
        message.setAttribute("noticeid", message.getMsgId());
        groupMsg.setNoticeId(message.getMsgId());
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The insert time is taken when the send succeeds, not when the button was
                        // pressed.
                        groupMsg.setInsertTime(System.currentTimeMillis());
                        // Nothing is stored on error. The screen then stays open with the fields
                        // still filled, so the user can send again.
                        MsgDbHelper.getInstance(context).saveGroupNotice(groupMsg);
                        // 回到家校互联时显示消息标签（群公告在那里）
                        HomeToSchoolFragment.isSendGroupNotice = true;
                        ToastUtil.show(context, "公告发送成功！");
                        finish();
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, "公告发送失败！");
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}

/*
 * Runs one chat screen, one-to-one or group, over the chat SDK conversation keyed by
 * toChatUsername. initData opens the conversation and registers a receiver for the ordered
 * new-message broadcast. Each refresh clears the unread count, reloads all messages into
 * MessageAdapter and scrolls to the end. Sending refreshes at once, then again from the SDK
 * callback. In onResume, a sign-out flag set by the group details screen closes the chat.
 */
package com.up360.parentsschool.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.adapter.AdapterBase;
import com.up360.newschool.android.adapter.ChatAllHistoryAdapter;
import com.up360.newschool.android.bean.GroupBean;
import com.up360.newschool.android.utils.ViewHolderUtils;

import java.util.List;

/**
 * 聊天页面：单聊（chatType 1，userId）或群聊（chatType 2，groupId = 聊天群id）
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static handle to the live chat screen. onDestroy clears it only if it still points at this
     * instance, so a newer chat screen keeps its entry.
     */
    public static ChatActivity activityInstance;

    @ViewInject(R.id.list)
    private ListView listView;
    @ViewInject(R.id.et_sendmessage)
    private EditText editText;
    @ViewInject(R.id.btn_send)
    private Button sendButton;

    /**
     * 1 for one-to-one, 2 for group. It chooses which extra supplies toChatUsername, the message
     * chat type and which details screen opens.
     */
    private int chatType;
    private String toChatUsername;
    private EMConversation conversation;
    private MessageAdapter adapter;

    // 本会话的新消息：直接显示并标为已读，不再通知
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
            // Group messages are keyed by their recipient, the group, and one-to-one messages by
            // their sender, so both can be compared with toChatUsername.
            String key = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
            if (toChatUsername.equals(key)) {
                // Aborting the ordered broadcast keeps lower-priority receivers from handling a
                // message this screen already shows. Messages for other chats pass through
                // untouched.
                abortBroadcast();
                refresh();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ViewUtils.inject(this);
        activityInstance = this;
        ChatGroupDetailsActivity.isSignOut = false;
        init();
    }

    public String getToChatUsername() {
        return toChatUsername;
    }

    @Override
    protected void loadViewLayout() {
        // chatType defaults to 1, so a missing extra opens a one-to-one chat whose peer comes from
        // "userId".
        chatType = getIntent().getIntExtra("chatType", 1);
        toChatUsername = getIntent().getStringExtra(chatType == 2 ? "groupId" : "userId");
        setTitleText(getIntent().getStringExtra("conversavtionName"));
        showRightBtn(chatType == 2 ? "群资料" : "详情");
        adapter = new MessageAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        sendButton.setOnClickListener(this);
        tabRightButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        conversation = EMChatManager.getInstance().getConversation(toChatUsername);
        IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        // Priority 5 puts this receiver ahead of lower-priority receivers of the ordered
        // broadcast, so its abortBroadcast hides the message from them.
        filter.setPriority(5);
        registerReceiver(msgReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从本页打开的群资料里退出了该群
        if (ChatGroupDetailsActivity.isSignOut) {
            // The flag is cleared before finishing so the next chat screen opened does not close
            // at once.
            ChatGroupDetailsActivity.isSignOut = false;
            finish();
            return;
        }
        refresh();
    }

    /**
     * Shared by both send callbacks, so success and failure alike redraw the list with the
     * message's new status.
     */
    private Runnable refresher = new Runnable() {
        public void run() {
            refresh();
        }
    };

    private void refresh() {
        // Replaces the adapter contents with the full message list and selects the last row. With
        // 3 messages it selects position 2.
        conversation.resetUnreadMsgCount();
        adapter.clearTo(conversation.getAllMessages());
        listView.setSelection(adapter.getCount() - 1);
    }

    private void sendText(String text) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        if (chatType == 2) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        message.addBody(new TextMessageBody(text));
        // The receipt is the peer id or group id, matching the chat type set just above.
        message.setReceipt(toChatUsername);
        // 对方看到的是我的名字和头像，自己的会话列表显示对方的
        message.setAttribute("fromConversavtionName", sharedPreferencesUtils.getStringValues("realName"));
        message.setAttribute("fromAvatar", sharedPreferencesUtils.getStringValues("avatar"));
        message.setAttribute("toConversavtionName", getIntent().getStringExtra("toConversavtionName"));
        message.setAttribute("toAvatar", getIntent().getStringExtra("toAvatar"));
        // 发送结果在后台线程回来，回到主线程刷新
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            public void onSuccess() {
                runOnUiThread(refresher);
            }

            public void onError(int code, String error) {
                runOnUiThread(refresher);
            }

            public void onProgress(int progress, String status) {
            }
        });
        // Clearing and refreshing here shows the outgoing message before the SDK reports back.
        editText.setText("");
        refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                String text = editText.getText().toString();
                // Whitespace-only input is ignored, but non-blank text is sent untrimmed, keeping
                // its surrounding spaces.
                if (text.trim().length() > 0) {
                    sendText(text);
                }
                break;
            case R.id.title_bar_right_btn:
                if (chatType == 2) {
                    // 群资料页要的是应用的群id
                    List<GroupBean> groups = getGroupList();
                    if (groups != null) {
                        // The group details screen needs the app's group id, so the SDK group id
                        // is matched against each GroupBean. The inner break ends only this loop,
                        // and if no group matches, the click does nothing.
                        for (GroupBean group : groups) {
                            if (toChatUsername.equals(group.getHxGroupId())) {
                                Bundle bundle = new Bundle();
                                bundle.putString("groupId", group.getGroupId() + "");
                                activityIntentUtils.turnToActivity(ChatGroupDetailsActivity.class, bundle);
                                break;
                            }
                        }
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", toChatUsername);
                    activityIntentUtils.turnToActivity(ChatPersonDetailActivity.class, bundle);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData.
        unregisterReceiver(msgReceiver);
        if (activityInstance == this) {
            activityInstance = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    // 消息列表：自己发的在右，收到的在左并显示发送人
    private static class MessageAdapter extends AdapterBase<EMMessage> {

        MessageAdapter(Context con) {
            super(con);
        }

        /**
         * There are two view types, 0 for sent and 1 for received, so getExView only gets a
         * recycled row inflated from the matching layout. getItemViewType and the layout choice
         * below must stay in step.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).direct == EMMessage.Direct.SEND ? 0 : 1;
        }

        @Override
        protected View getExView(int position, View convertView, ViewGroup parent) {
            EMMessage message = getItem(position);
            boolean send = message.direct == EMMessage.Direct.SEND;
            if (convertView == null) {
                convertView = inflater.inflate(send ? R.layout.row_sent_message : R.layout.row_received_message, parent, false);
            }
            ViewHolderUtils.<TextView>get(convertView, R.id.tv_chatcontent).setText(ChatAllHistoryAdapter.getMessageDigest(message, context));
            if (!send) {
                // The sender name comes from the fromConversavtionName attribute and falls back to
                // the sender id when the attribute is absent.
                ViewHolderUtils.<TextView>get(convertView, R.id.tv_userid).setText(message.getStringAttribute("fromConversavtionName", message.getFrom()));
            }
            return convertView;
        }
    }
}

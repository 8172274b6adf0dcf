/*
 * Robolectric tests of the chat features, each starting from a logged-in MainActivity set up by
 * startMain. Incoming texts, friend invites, command messages and group events are injected
 * through EMChatCloud. idle() or waitFor then lets the main looper deliver them before assertions
 * read list adapters, the home-to-school badge, chat conversations and the last posted
 * notification. Intents started by one screen are turned into real activities (ChatActivity,
 * person and group detail), so each test walks the same path a user would.
 */
package com.up360.parentsschool.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatCloud;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.up360.AppTestCase;
import com.up360.newschool.android.application.MyApplication;
import com.up360.newschool.android.dbcache.FriendsDbHelper;
import com.up360.newschool.android.dbcache.MsgDbHelper;
import com.up360.newschool.android.dbcache.NoticeDBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Relies on helpers and fields inherited from AppTestCase: loginAs, waitFor, idle, text, started,
 * confirmLatestDialog and app.
 */
public class ChatTest extends AppTestCase {

    /**
     * Set by startMain, which every test calls first, so the helpers below assume it is non-null.
     */
    private MainActivity main;

    // 登录 zhangwei，打开主页并等群列表（05/0）回来
    private void startMain() throws Exception {
        loginAs("zhangwei");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Group assertions in later tests (group names in notifications, rows and events) need
        // this application-wide list loaded first.
        waitFor("group list", () -> !MyApplication.getInstance().groupBeansList.isEmpty());
    }

    private ListView messageList() {
        // Two clicks: the home-to-school tab, then its message sub-tab. The idle after each lets
        // the switch finish before the list is looked up.
        main.findViewById(R.id.tab_bar_home_to_school_layout).performClick();
        idle();
        main.findViewById(R.id.home_to_school_message_text).performClick();
        idle();
        // The lookup is scoped to the content layout, so it returns the list under the message
        // sub-tab.
        return main.findViewById(R.id.home_to_school_content_layout).findViewById(R.id.list);
    }

    private View row(ListView list, int position) {
        // Passing no convertView makes the adapter build a fresh row from its current data, even
        // when the list was never laid out.
        return list.getAdapter().getView(position, null, list);
    }

    // the chat part of the Home-to-School badge (it also counts unread class notices)
    private String badge() {
        // The badge is hidden when its count is zero, so a hidden badge counts as 0.
        TextView badge = main.findViewById(R.id.chat_message_remind_text);
        int chat = badge.getVisibility() == View.VISIBLE ? Integer.parseInt(badge.getText().toString()) : 0;
        // Unread class notices share the badge and are subtracted. For example, a badge of 5 with
        // 1 unread notice gives "4".
        chat -= NoticeDBHelper.install(app).queryUnReadCount();
        // Zero or less becomes "", which the tests compare against for a cleared badge.
        return chat > 0 ? String.valueOf(chat) : "";
    }

    private void receive(String from, String name, String text) {
        // A null group id makes this a one-to-one message. The sender's display name travels in
        // the fromConversavtionName attribute, the same key the sent-message assertions read.
        EMChatCloud.sendText(from, null, text, Collections.singletonMap("fromConversavtionName", name));
        idle();
    }

    private ChatActivity openChat(Intent intent) {
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private Notification notification() {
        // Reads notification id 0 and returns null when none has been posted. A later notification
        // replaces the earlier one under the same id.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void messagesTabListsSearchesAndDeletesThePressedConversation() throws Exception {
        startMain();
        // Two chats, one friend invite and one group notice: four sources of rows, so four rows
        // are expected.
        receive("10002", "李娜", "你好");
        receive("10101", "陈静", "明天开会");
        EMChatCloud.invite("10003", "加个好友");
        // Waits until the invite is stored as unread for the logged-in user before the list is
        // built.
        waitFor("invite saved", () -> MsgDbHelper.getInstance(app).getUnReadInviteNum(main.userId) == 1);
        Map<String, String> notice = new HashMap<String, String>();
        notice.put("title", "周六活动");
        notice.put("noticeid", "9");
        // A command message with action group_notice carrying a title and a notice id, sent with
        // no group id.
        EMChatCloud.sendCmd("10101", null, "group_notice", notice);
        idle();
        ListView list = messageList();
        // Order is the notice, the invite, then the chats with the latest message first, so the
        // later sender is row 2.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("群公告", text(row(list, 0), R.id.name));
        assertEquals("周六活动", text(row(list, 0), R.id.message));
        View invite = row(list, 1);
        assertEquals("您有新的好友请求。", text(invite, R.id.name));
        // The invite row shows the requester's display name rather than the id 10003.
        assertEquals("王芳请求加你为好友", text(invite, R.id.message));
        View chat = row(list, 2);
        assertEquals("陈静", text(chat, R.id.name));
        assertEquals("明天开会", text(chat, R.id.message));
        assertEquals("1", text(chat, R.id.unread_msg_number));
        // One unread message in each chat, plus the invite and the group notice, add up to 4.
        assertEquals("4", badge());

        // 过滤后长按第一行删掉的是它（陈静），李娜还在
        ((EditText) ((View) list.getParent()).findViewById(R.id.query)).setText("陈");
        // The search box is a sibling of the list under the same parent, and filtering shrinks the
        // adapter to the one matching chat.
        assertEquals(1, list.getAdapter().getCount());
        // Position 0 is taken from the filtered adapter. The assertions below show that the
        // filtered conversation is deleted, not row 0 of the full list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirmLatestDialog();
        idle();
        assertNull(EMChatManager.getInstance().getAllConversations().get("10101"));
        assertEquals(1, EMChatManager.getInstance().getConversation("10002").getMsgCount());
        // With its only match deleted, the filtered adapter is empty.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void chatFromTheListShowsMarksReadSendsAndOpensPersonDetail() throws Exception {
        startMain();
        receive("10002", "李娜", "你好");
        ListView list = messageList();
        // Position 0 is the only conversation here.
        list.performItemClick(null, 0, 0);
        // The chat is built from the intent the list actually started, so the extras under test
        // are the ones the list supplies.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ChatActivity chat = openChat(intent);
        EMConversation conversation = EMChatManager.getInstance().getConversation("10002");
        // Opening the chat marks its messages read.
        assertEquals(0, conversation.getUnreadMsgCount());
        ListView messages = chat.findViewById(R.id.list);
        assertEquals("你好", text(row(messages, 0), R.id.tv_chatcontent));
        assertEquals("李娜", text(row(messages, 0), R.id.tv_userid));

        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("收到");
        chat.findViewById(R.id.btn_send).performClick();
        // Right after sending, the last message is the outgoing one. Its status turns SUCCESS
        // asynchronously, hence the wait.
        EMMessage sent = conversation.getLastMessage();
        waitFor("sent", () -> sent.status == EMMessage.Status.SUCCESS);
        assertEquals("收到", ((TextMessageBody) sent.getBody()).getMessage());
        // Outgoing messages carry both display names: the logged-in user's as sender and the
        // peer's as receiver.
        assertEquals("张伟", sent.getStringAttribute("fromConversavtionName", ""));
        assertEquals("李娜", sent.getStringAttribute("toConversavtionName", ""));
        // The received message plus the one just sent.
        assertEquals(2, messages.getAdapter().getCount());

        chat.findViewById(R.id.title_bar_right_btn).performClick();
        Intent detail = started(chat, ChatPersonDetailActivity.class);
        ChatPersonDetailActivity person = Robolectric.buildActivity(ChatPersonDetailActivity.class, detail).setup().get();
        // The detail screen fills its title after a network reply, so the test waits for the
        // peer's name to appear.
        waitFor("04/1", () -> "李娜".equals(text(person.findViewById(R.id.title_bar_layout), R.id.title_bar_text)));
        person.findViewById(R.id.clear_all_history).performClick();
        confirmLatestDialog();
        // Confirming the clear dialog removes every message but keeps the conversation.
        assertEquals(0, conversation.getMsgCount());
        // 分屏时主页还在旁边：清空的会话那一行照样画得出来
        assertEquals("10002", text(row(list, 0), R.id.name));
    }

    @Test
    public void groupChatSendsToTheGroupAndTitleOpensGroupDetailsWithTheAppId() throws Exception {
        startMain();
        // A chatType of 2 opens a group chat, addressed by the chat group id hx1002.
        Intent intent = new Intent(app, ChatActivity.class).putExtra("chatType", 2)
                .putExtra("groupId", "hx1002").putExtra("conversavtionName", "周末足球群");
        ChatActivity chat = openChat(intent);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("周六踢球");
        chat.findViewById(R.id.btn_send).performClick();
        // Group conversations are keyed by the chat group id.
        EMMessage sent = EMChatManager.getInstance().getConversation("hx1002").getLastMessage();
        assertEquals(EMMessage.ChatType.GroupChat, sent.getChatType());
        assertEquals("hx1002", sent.getTo());
        chat.findViewById(R.id.title_bar_right_btn).performClick();
        Intent detail = started(chat, ChatGroupDetailsActivity.class);
        // The details screen receives 1002 rather than the chat id hx1002.
        assertEquals("1002", detail.getStringExtra("groupId"));
    }

    @Test
    public void incomingMessagesNotifyAndRaiseTheBadge() throws Exception {
        startMain();
        receive("10002", "李娜", "你好");
        waitFor("notification", () -> notification() != null);
        // The ticker text is "name:text".
        assertEquals("李娜:你好", notification().tickerText.toString());
        assertEquals("1", badge());

        // 群消息：标题是群名，点开是群聊
        EMChatCloud.sendText("10102", "hx1002", "周六踢球", null);
        // Waits for the group message to replace notification 0. Its ticker shows the group name
        // from the group list, since the message carries no name attribute.
        waitFor("group notification", () -> "周末足球群:周六踢球".equals(String.valueOf(notification().tickerText)));
        assertEquals("2", badge());
        // The intent saved in the notification's PendingIntent is the one a tap would launch.
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(2, tap.getIntExtra("chatType", 0));
        assertEquals("hx1002", tap.getStringExtra("groupId"));
        ChatActivity chat = openChat(tap);
        // Opening from the notification shows the one group message and marks it read.
        assertEquals(1, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals(0, EMChatManager.getInstance().getConversation("hx1002").getUnreadMsgCount());
    }

    @Test
    public void aMessageIntoTheOpenChatShowsThereWithoutNotification() throws Exception {
        startMain();
        // The chat is already open before the message arrives.
        ChatActivity chat = openChat(new Intent(app, ChatActivity.class).putExtra("userId", "10002"));
        receive("10002", "李娜", "在吗");
        idle();
        assertEquals(1, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals(0, EMChatManager.getInstance().getConversation("10002").getUnreadMsgCount());
        // A message for the open chat is shown there, counted as read, and posts no notification.
        assertNull(notification());
    }

    @Test
    public void contactEvents() throws Exception {
        startMain();
        EMChatCloud.invite("10003", "加个好友");
        // A friend invite alone raises the badge to 1.
        waitFor("invite badge", () -> "1".equals(badge()));

        // 我从群成员名片向刘强发了请求，他同意 → 好友
        GroupPersonCardActivity card = Robolectric.buildActivity(GroupPersonCardActivity.class,
                new Intent(app, GroupPersonCardActivity.class).putExtra("operateType", 2)
                        .putExtra("groupId", "1002").putExtra("userId", "10102")).setup().get();
        // The card's group nickname arrives from the server, so the test waits for it.
        waitFor("05/13", () -> "刘老师".equals(card.group_nick_tv.getText().toString()));
        card.findViewById(R.id.btn_add).performClick();
        waitForToast("发送请求成功,等待对方验证");
        EMChatCloud.agree("10102");
        // Checked right after agree with no wait: the friend record is written synchronously.
        assertTrue(FriendsDbHelper.getInstance(app).isMyFriends("10102", main.userId));

        // 李娜删了我：好友没了，和她的聊天关掉
        waitFor("friends synced", () -> FriendsDbHelper.getInstance(app).isMyFriends("10002", main.userId));
        ChatActivity chat = openChat(new Intent(app, ChatActivity.class).putExtra("userId", "10002"));
        EMChatCloud.delete("10002");
        assertFalse(FriendsDbHelper.getInstance(app).isMyFriends("10002", main.userId));
        // Deletion by the peer drops the friend record and finishes the chat that is open with
        // them.
        assertTrue(chat.isFinishing());
    }

    @Test
    public void groupEvents() throws Exception {
        startMain();
        // 一个已销毁的主页不再处理群事件
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        EMChatCloud.inviteToGroup("hx1002", "周末足球群", "10102", "");
        // Invitation into a group adds a group row and one to the badge.
        assertEquals("1", badge());
        ListView list = messageList();
        assertEquals("周末足球群", text(row(list, 0), R.id.name));
        // The row names the inviter by id.
        assertEquals("10102邀请你加入了群聊", text(row(list, 0), R.id.message));

        EMChatCloud.acceptApplication("hx1001", "三年级(1)班家长群", "10101");
        // An accepted application adds a second group item.
        assertEquals("2", badge());
        EMChatCloud.removeFromGroup("hx1001", "三年级(1)班家长群");
        // Removal from a group takes its item away again.
        assertEquals("1", badge());
        EMChatCloud.destroyGroup("hx1002", "周末足球群");
        assertEquals("", badge());
        // With no rows left, the list is hidden.
        assertEquals(View.GONE, list.getVisibility());
    }
}

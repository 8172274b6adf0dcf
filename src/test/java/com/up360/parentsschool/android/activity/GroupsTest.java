/*
 * Robolectric tests for the group screens and group notification settings. The screens covered are
 * the group list for each chatType, creating, finding and joining a group, the member list, and
 * group details with rename, nickname, history clearing and leaving. The settings are checked
 * through EMChatOptions. Where a test keeps an ActivityController, pause().resume() makes that
 * screen reload after another screen has changed the server's data. Results between screens are
 * passed by hand with receiveResult, and each follow-on screen is built from the intent the
 * previous one recorded, so extras arrive exactly as the app set them. Some tests switch the
 * logged-in user to see both sides of one action.
 */
package com.up360.parentsschool.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMChatCloud;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMConversation;
import com.easemob.chat.TextMessageBody;
import com.up360.AppTestCase;
import com.up360.newschool.android.bean.GroupBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class GroupsTest extends AppTestCase {

    /**
     * Reads the shared title bar text.
     */
    private static String title(Activity a) {
        return text(a, R.id.title_bar_text);
    }

    /**
     * Builds the list for the given chatType and waits until the adapter reports exactly count
     * rows. It returns the controller so callers can pause and resume it to force a reload.
     */
    private ActivityController<GroupsListActivity> groups(int chatType, int count) {
        ActivityController<GroupsListActivity> c = Robolectric.buildActivity(GroupsListActivity.class,
                new Intent(app, GroupsListActivity.class).putExtra("chatType", chatType)).setup();
        ListView list = c.get().findViewById(R.id.list);
        waitFor(count + " groups", () -> list.getAdapter().getCount() == count);
        return c;
    }

    /**
     * Waits until group_code shows the requested id, which marks the group info as loaded.
     */
    private ChatGroupDetailsActivity details(String groupId) {
        ChatGroupDetailsActivity d = Robolectric.buildActivity(ChatGroupDetailsActivity.class,
                new Intent(app, ChatGroupDetailsActivity.class).putExtra("groupId", groupId)).setup().get();
        waitFor("group info", () -> text(d, R.id.group_code).equals(groupId));
        return d;
    }

    @Test
    public void myGroupsOpenChatDetailsAndMoreMenu() throws Exception {
        loginAs("zhangwei");
        // chatType 2 is the group list whose rows open a group chat; this user has two groups.
        GroupsListActivity a = groups(2, 2).get();
        assertEquals("我的群组", title(a));
        ListView list = a.findViewById(R.id.list);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("周末足球群", text(row, R.id.name));
        list.performItemClick(row, 1, 1);
        Intent chat = started(a, ChatActivity.class);
        // The chat id is the group number with an "hx" prefix: row 1 is group 1002, so its chat is
        // hx1002. The name extra is read under the key conversavtionName, spelled as shown.
        assertEquals("hx1002", chat.getStringExtra("groupId"));
        assertEquals(2, chat.getIntExtra("chatType", 0));
        assertEquals("周末足球群", chat.getStringExtra("conversavtionName"));

        a.findViewById(R.id.title_bar_right_btn).performClick();
        // The more menu is a dialog holding a popup ListView. Item 0 opens the group search, item
        // 1 the create screen, and picking an item closes the dialog.
        Dialog more = ShadowDialog.getLatestDialog();
        ((ListView) more.findViewById(R.id.view_popup_listview)).performItemClick(null, 0, 0);
        started(a, MQueryGroupActivity.class);
        assertFalse(more.isShowing());
        a.findViewById(R.id.title_bar_right_btn).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.view_popup_listview)).performItemClick(null, 1, 1);
        started(a, MCreateGroupActivity.class);

        // chatType 3 lists the same two groups, but a tap opens details with the plain group
        // number, "1001" for row 0.
        GroupsListActivity mine = groups(3, 2).get();
        ((ListView) mine.findViewById(R.id.list)).performItemClick(null, 0, 0);
        assertEquals("1001", started(mine, ChatGroupDetailsActivity.class).getStringExtra("groupId"));
    }

    @Test
    public void createGroupShowsSuccessAndRefreshesTheList() throws Exception {
        loginAs("zhangwei");
        // Kept open so it can be refreshed once the new group exists.
        ActivityController<GroupsListActivity> list = groups(3, 2);
        MCreateGroupActivity c = Robolectric.buildActivity(MCreateGroupActivity.class).setup().get();
        ((EditText) c.findViewById(R.id.create_group_name_edit)).setText("读书会");
        ((EditText) c.findViewById(R.id.create_group_nickname_edit)).setText("张爸爸");
        // Creating starts the success screen and finishes the form; the success screen is then
        // built from that intent.
        c.findViewById(R.id.create_group_create_btn).performClick();
        Intent intent = started(c, MGroupOperationSuccessActivity.class);
        assertTrue(c.isFinishing());
        Activity ok = Robolectric.buildActivity(MGroupOperationSuccessActivity.class, intent).setup().get();
        assertEquals("创建成功", title(ok));
        // The new group gets number 1004, and the creator's identity is shown as administrator.
        assertEquals("1004", text(ok, R.id.group_code_text));
        assertEquals("读书会", text(ok, R.id.group_name_text));
        assertEquals("管理员", text(ok, R.id.my_identity_text));
        ok.findViewById(R.id.know_btn).performClick();
        assertTrue(ok.isFinishing());

        // Pause then resume makes the list reload; the new group is appended as row 2 of 3.
        list.pause().resume();
        ListView rows = list.get().findViewById(R.id.list);
        waitFor("the new group listed", () -> rows.getAdapter().getCount() == 3);
        assertEquals("读书会", ((GroupBean) rows.getAdapter().getItem(2)).getGroupName());
    }

    @Test
    public void joinGroupFoundByNumber() throws Exception {
        loginAs("wangfang");
        MQueryGroupActivity q = Robolectric.buildActivity(MQueryGroupActivity.class).setup().get();
        EditText code = q.findViewById(R.id.jion_group_code_edit);
        // An unknown number only toasts that the group was not found; a known number opens the
        // join screen.
        code.setText("9999");
        q.findViewById(R.id.jion_group_query_btn).performClick();
        waitForToast("没有找到该群");
        code.setText("1002");
        q.findViewById(R.id.jion_group_query_btn).performClick();
        Intent intent = started(q, MJionGroupActivity.class);

        // The join screen's title is the group name and it shows the group number. Joining with a
        // nickname opens the success screen in join mode: identity member, creation hint hidden,
        // plus a toast.
        MJionGroupActivity j = Robolectric.buildActivity(MJionGroupActivity.class, intent).setup().get();
        assertEquals("周末足球群", title(j));
        assertEquals("1002", text(j, R.id.jion_group_codes_text));
        ((EditText) j.findViewById(R.id.jion_group_nicename_edit)).setText("小刚妈妈");
        j.findViewById(R.id.jion_group_jion_btn).performClick();
        Activity ok = Robolectric.buildActivity(MGroupOperationSuccessActivity.class,
                started(j, MGroupOperationSuccessActivity.class)).setup().get();
        assertEquals("加入成功", title(ok));
        assertEquals("成员", text(ok, R.id.my_identity_text));
        assertEquals(View.GONE, ok.findViewById(R.id.create_group_success_hint).getVisibility());
        assertEquals("加群成功", ShadowToast.getTextOfLatestToast());

        // 张伟在群里说的话，刚加入的她收到了
        loginAs("zhangwei");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("chatType", 2).putExtra("groupId", "hx1002")).setup().get();
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("欢迎");
        chat.findViewById(R.id.btn_send).performClick();
        // Switching back to the joiner lets the test read her conversation: one message, sent by
        // 10001, with the sent text.
        loginAs("wangfang");
        EMConversation conversation = EMChatManager.getInstance().getConversation("hx1002");
        assertEquals(1, conversation.getMsgCount());
        assertEquals("10001", conversation.getLastMessage().getFrom());
        assertEquals("欢迎", ((TextMessageBody) conversation.getLastMessage().getBody()).getMessage());
    }

    @Test
    public void membersTeachersFirstSearchAndTap() throws Exception {
        loginAs("zhangwei");
        // groupId is an int extra on this screen; the details screen takes it as a string.
        Intent intent = new Intent(app, GroupMemberListActivity.class).putExtra("chatType", 3)
                .putExtra("groupId", 1002).putExtra("groupName", "周末足球群");
        GroupMemberListActivity m = Robolectric.buildActivity(GroupMemberListActivity.class, intent).setup().get();
        ListView list = m.findViewById(R.id.list);
        // Teachers come first under a "老师" header with their count "(1)", then parents grouped by
        // initial under X and Z.
        waitFor("members", () -> list.getAdapter().getCount() == 3);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("老师", text(first, R.id.header));
        assertEquals("(1)", text(first, R.id.header_num));
        assertEquals("X", text(list.getAdapter().getView(1, null, list), R.id.header));
        assertEquals("Z", text(list.getAdapter().getView(2, null, list), R.id.header));

        EditText query = m.findViewById(R.id.query);
        // Filtering hides the sidebar, and search_clear brings back all three rows.
        query.setText("小红");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, m.findViewById(R.id.sidebar).getVisibility());
        m.findViewById(R.id.search_clear).performClick();
        assertEquals(3, list.getAdapter().getCount());
        // With chatType 3 a tap opens the member card and passes groupId on as the string "1002".
        list.performItemClick(null, 1, 1);
        Intent card = started(m, GroupPersonCardActivity.class);
        assertEquals("10002", card.getStringExtra("userId"));
        assertEquals("1002", card.getStringExtra("groupId"));

        // putExtra changes the shared intent in place, so this second screen gets chatType 1 with
        // the same group, and its taps open one-to-one chats.
        GroupMemberListActivity p = Robolectric.buildActivity(GroupMemberListActivity.class,
                intent.putExtra("chatType", 1)).setup().get();
        ListView rows = p.findViewById(R.id.list);
        waitFor("members", () -> rows.getAdapter().getCount() == 3);
        // Row 2 is the logged-in user, so tapping it only toasts and starts nothing. Row 0, user
        // 10102, opens a chat with chatType 1.
        rows.performItemClick(null, 2, 2);
        assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(p).peekNextStartedActivity());
        rows.performItemClick(null, 0, 0);
        Intent chat = started(p, ChatActivity.class);
        assertEquals("10102", chat.getStringExtra("userId"));
        assertEquals(1, chat.getIntExtra("chatType", 0));
    }

    @Test
    public void detailsRenameNicknameClearAndDissolve() throws Exception {
        loginAs("zhangwei");
        // The controller is kept so the screen can be resumed after the nickname change.
        ActivityController<ChatGroupDetailsActivity> dc = Robolectric.buildActivity(ChatGroupDetailsActivity.class,
                new Intent(app, ChatGroupDetailsActivity.class).putExtra("groupId", "1002")).setup();
        ChatGroupDetailsActivity d = dc.get();
        waitFor("group info", () -> text(d, R.id.group_code).equals("1002"));
        assertEquals("群资料", title(d));
        assertEquals("周末足球群", text(d, R.id.group_name));
        // For the owner the quit button reads as dissolve, and the grid shows one avatar per
        // member, three in all.
        assertEquals("3人", text(d, R.id.group_mum));
        assertEquals("张伟", text(d, R.id.group_card));
        assertEquals("解散该群", text(d, R.id.btn_quit));
        assertEquals(3, ((android.widget.GridView) d.findViewById(R.id.pics_gridview)).getAdapter().getCount());

        // Rename goes through startActivityForResult. The editor is built from the recorded intent
        // and prefilled with the current name.
        d.findViewById(R.id.group_name_layout).performClick();
        ShadowActivity.IntentForResult rename = shadowOf(d).getNextStartedActivityForResult();
        GroupNameChangeActivity n = Robolectric.buildActivity(GroupNameChangeActivity.class, rename.intent).setup().get();
        EditText name = n.findViewById(R.id.group_name_edit);
        assertEquals("周末足球群", name.getText().toString());
        // A single space counts as empty, so the input is checked after trimming. The next string
        // is 16 characters (10 + 6), one over the 15-character limit, so it is rejected too.
        name.setText(" ");
        n.findViewById(R.id.title_bar_right_btn).performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("一二三四五六七八九十一二三四五六");
        n.findViewById(R.id.title_bar_right_btn).performClick();
        assertEquals("群名称长度不能超过15个字", ShadowToast.getTextOfLatestToast());
        name.setText("周末篮球群");
        n.findViewById(R.id.title_bar_right_btn).performClick();
        waitFor("renamed", n::isFinishing);
        // The result is handed back by hand. Details then shows the new name and sets the static
        // GroupsListActivity.isChange, which stays set for later code in the same process.
        shadowOf(d).receiveResult(rename.intent, Activity.RESULT_OK, shadowOf(n).getResultIntent());
        assertEquals("周末篮球群", text(d, R.id.group_name));
        assertTrue(GroupsListActivity.isChange);

        // 名片页打开的“我在本群的昵称”
        GroupNickChangeActivity k = Robolectric.buildActivity(GroupNickChangeActivity.class,
                new Intent(app, GroupNickChangeActivity.class).putExtra("nickName", "张伟").putExtra("groupId", 1002))
                .setup().get();
        ((EditText) k.findViewById(R.id.group_nick_edit)).setText("张爸爸");
        // Saving finishes the editor; resuming details reloads it and shows the new nickname.
        k.findViewById(R.id.title_bar_right_btn).performClick();
        waitFor("nickname saved", k::isFinishing);
        dc.pause().resume();
        waitFor("new nickname shown", () -> text(d, R.id.group_card).equals("张爸爸"));

        // A message from 10002 into hx1002 gives the conversation one message, and clearing
        // history after confirmation brings it to zero.
        EMChatCloud.sendText("10002", "hx1002", "周六踢球", null);
        assertEquals(1, EMChatManager.getInstance().getConversation("hx1002").getMsgCount());
        d.findViewById(R.id.clear_all_history).performClick();
        confirmLatestDialog();
        assertEquals(0, EMChatManager.getInstance().getConversation("hx1002").getMsgCount());

        // The owner's quit dissolves group 1002, leaving 1001 as the only group.
        d.findViewById(R.id.btn_quit).performClick();
        confirmLatestDialog();
        waitFor("dissolved", d::isFinishing);
        assertEquals("解散成功", ShadowToast.getTextOfLatestToast());
        // 退出最后一个群：列表回来为空，不留旧行
        ActivityController<GroupsListActivity> list = groups(3, 1);
        ChatGroupDetailsActivity last = details("1001");
        last.findViewById(R.id.btn_quit).performClick();
        confirmLatestDialog();
        waitFor("quit", last::isFinishing);
        list.pause().resume();
        waitFor("no groups", () -> ((ListView) list.get().findViewById(R.id.list)).getAdapter().getCount() == 0);
    }

    @Test
    public void messageSettingsApplyToChatOptions() throws Exception {
        loginAs("zhangwei");
        // Loads this user's two groups before opening settings; the no-notify list later holds
        // exactly their chat ids.
        groups(2, 2);
        MMessageSettingActivity s = Robolectric.buildActivity(MMessageSettingActivity.class).setup().get();
        assertEquals("消息通知", title(s));
        CompoundButton notify = s.findViewById(R.id.message_new_btn);
        CompoundButton sound = s.findViewById(R.id.message_voice_btn);
        assertTrue(notify.isChecked() && sound.isChecked());
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        // Turning sound off clears only noticedBySound. Turning notifications off also clears
        // vibration and its switch, and mutes every group as hx1001 then hx1002. Turning
        // notifications back on empties that list.
        sound.performClick();
        assertFalse(options.getNoticedBySound());
        notify.performClick();
        assertFalse(options.getNotificationEnable());
        assertFalse(options.getNoticedByVibrate());
        assertFalse(((CompoundButton) s.findViewById(R.id.message_vibrate_btn)).isChecked());
        assertEquals(Arrays.asList("hx1001", "hx1002"), options.getReceiveNoNotifyGroup());
        notify.performClick();
        assertTrue(options.getNotificationEnable());
        assertEquals(Collections.emptyList(), options.getReceiveNoNotifyGroup());
    }

    @Test
    public void groupMutedInDetailsIsTheChatGroupAndSurvivesSettings() throws Exception {
        loginAs("zhangwei");
        groups(2, 2);
        ChatGroupDetailsActivity d = details("1002");
        ((CompoundButton) d.findViewById(R.id.notify_message_btn)).performClick();
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        // Muting in group 1002's details stores the chat id hx1002, not the number 1002, and only
        // that one.
        assertEquals(Arrays.asList("hx1002"), options.getReceiveNoNotifyGroup());

        // Opening settings must leave the list as it is.
        MMessageSettingActivity s = Robolectric.buildActivity(MMessageSettingActivity.class).setup().get();
        assertEquals(Arrays.asList("hx1002"), EMChatManager.getInstance().getChatOptions().getReceiveNoNotifyGroup());
        // 只关声音或只关震动（另一样还提醒），再打开：免打扰的群不变
        for (int id : new int[]{R.id.message_voice_btn, R.id.message_voice_btn, R.id.message_vibrate_btn, R.id.message_vibrate_btn}) {
            s.findViewById(id).performClick();
            assertEquals(Arrays.asList("hx1002"), EMChatManager.getInstance().getChatOptions().getReceiveNoNotifyGroup());
        }
        // New details screens read the mute state back for each group on its own.
        assertTrue(((CompoundButton) details("1002").findViewById(R.id.notify_message_btn)).isChecked());
        assertFalse(((CompoundButton) details("1001").findViewById(R.id.notify_message_btn)).isChecked());
    }

    @Test
    public void failedNicknameChangeToastsTheServerMessage() throws Exception {
        loginAs("wangfang");
        // This user is not in group 1002: the server's refusal text is shown as a toast and the
        // editor stays open.
        GroupNickChangeActivity k = Robolectric.buildActivity(GroupNickChangeActivity.class,
                new Intent(app, GroupNickChangeActivity.class).putExtra("nickName", "王芳").putExtra("groupId", 1002))
                .setup().get();
        ((EditText) k.findViewById(R.id.group_nick_edit)).setText("小刚妈妈");
        k.findViewById(R.id.title_bar_right_btn).performClick();
        waitForToast("您不在该群中");
        assertFalse(k.isFinishing());
    }

    @Test
    public void classGroupOpensWithItsTitle() {
        // Built without logging in.
        Activity c = Robolectric.buildActivity(ClassGroupActivity.class).setup().get();
        assertEquals("班级群", title(c));
    }
}

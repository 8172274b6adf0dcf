/*
 * Robolectric tests of the home-school tab of MainActivity: its title buttons and pop-up menu, the
 * notice inbox with unread counts and pull-to-refresh, the outbox with resend, view and delete,
 * sending class and group notices, and push notifications. Every test opens the tab through
 * openTab, which stores the activity and its controller in fields so a test can later pause and
 * resume the same screen after a screen it started has finished. Small helpers act as a user
 * would, with real touch events on a laid-out window, a downward drag and clicks in pop-ups and
 * dialogs. They read list rows by rendering them through the adapter.
 */
package com.up360.newschool.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.android.pushservice.PushCloud;
import com.baidu.android.pushservice.PushManager;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatCloud;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.up360.AppTestCase;
import com.up360.newschool.android.adapter.HNoticeOutboxListviewAdapter;
import com.up360.newschool.android.bean.MyConversation;
import com.up360.newschool.android.bean.NoticeInboxBean;
import com.up360.newschool.android.bean.NoticeOutboxBean;
import com.up360.newschool.android.dbcache.NoticeDBHelper;
import com.up360.newschool.android.utils.UrlPath;
import com.up360.newschool.android.utils.Utils;
import com.up360.parentsschool.android.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class NoticeTabTest extends AppTestCase {

    /**
     * Set by openTab on each call and kept so a test can pause and resume this MainActivity after
     * a screen it started finishes.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Each call builds a new MainActivity and replaces controller and main, so a test that logs in
     * mid-way calls it again to get a screen built for the new user. The fragment in
     * R.id.main_fragment is the one the home-school tab button has just shown.
     */
    private HomeToSchoolFragment openTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.tab_bar_home_to_school_layout).performClick();
        idle();
        return (HomeToSchoolFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /**
     * Opens the pop-up from the right title button, then clicks position row in the list of the
     * application's latest pop-up window. As the tests use it, row 0 starts a new notice, row 1
     * opens the group list and row 2 opens contacts.
     */
    private void menuRow(HomeToSchoolFragment hts, int row) {
        hts.getView().findViewById(R.id.title_bar_right_btn).performClick();
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.hts_popup_listview))
                .performItemClick(null, row, row);
    }

    // 在 480x800 的屏上排好版，在 view 的中心按下、松开
    private void tap(HomeToSchoolFragment hts, int id) {
        // Measuring and laying out the whole window gives each view a size and a screen position,
        // so the centre computed below falls inside the target view.
        View decor = main.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        View view = hts.getView().findViewById(id);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Worked example: a view at (100, 40) sized 80x30 gets both events at (140, 55). Sending
        // them through the activity rather than to the view runs the window's hit testing, so a
        // view drawn over the target would take the touch.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            main.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        idle();
    }

    // 另一台设备上的老师陈静给班级 301 发一条通知
    private void teacherSends(String title) throws Exception {
        // The session key embeds this device's stored imei. objectIds 301 is the class id that the
        // inbox row later passes on as classId.
        String moJson = "{\"sessionKey\":\"k;" + prefs.getStringValues("imei") + ";10101\",\"params\":{\"title\":\""
                + title + "\",\"content\":\"c\",\"noticeType\":1,\"objectIds\":[301]}}";
        post("http://mobile.notice-service.example/02/1", moJson);
    }

    // 按下、两次下拉、松开
    private static void pullDown(View view) {
        // Each pair is an action and a y coordinate, all at x = 50: down at 10, moves to 300 and
        // 600, up at 600, a 590-pixel drag.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
        }
    }

    private static String rowText(HomeToSchoolNoticeTabFragment tab, int position, int id) {
        // getView with a null convertView inflates a fresh row from the adapter's current data, so
        // no layout pass is needed.
        View row = tab.listView.getAdapter().getView(position, null, tab.listView);
        View view = row.findViewById(id);
        // Example: a hidden warning image gives "", a visible one gives "shown", and a visible
        // TextView gives its text.
        return view.getVisibility() != View.VISIBLE ? "" : view instanceof TextView ? ((TextView) view).getText().toString() : "shown";
    }

    private static void type(android.app.Activity activity, String title, String content) {
        ((EditText) activity.findViewById(R.id.new_notice_title_edit)).setText(title);
        ((EditText) activity.findViewById(R.id.new_notice_content_edit)).setText(content);
        // On both notice screens that use this helper, the right title button sends the notice.
        activity.findViewById(R.id.title_bar_right_btn).performClick();
    }

    @Test
    public void titleButtonsAndMenuOpenTheirScreens() throws Exception {
        HomeToSchoolFragment hts = openTab();
        // Logged out, the left title button only toasts, and the login button inside the tab
        // starts the login screen.
        hts.getView().findViewById(R.id.title_bar_left_btn).performClick();
        assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
        hts.getView().findViewById(R.id.go_login_btn).performClick();
        started(main, LoginActivity.class);

        loginAs("chenjing");
        // A new activity is needed after loginAs so the tab is built for the teacher account.
        hts = openTab();
        // 手机屏上，哪个标签的未读红点亮着，两个标签、通讯录和更多都按得到
        for (TextView dot : new TextView[]{hts.noticeRemindTextView, hts.messageRmindTextView}) {
            // One unread dot is shown per pass, and each pass checks that all four targets still
            // respond to real touches. The dot is hidden again before the next pass.
            dot.setVisibility(View.VISIBLE);
            tap(hts, R.id.home_to_school_message_text);
            assertTrue(hts.homeToSchoolMessageFragement != null && hts.homeToSchoolMessageFragement.isVisible());
            tap(hts, R.id.home_to_school_notice_text);
            assertTrue(hts.homeToSchoolNoticeTabFragment.isVisible());
            tap(hts, R.id.title_bar_left_btn);
            started(main, FriendsListActivity.class);
            tap(hts, R.id.title_bar_right_btn);
            assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
            shadowOf(app).getLatestPopupWindow().dismiss();
            dot.setVisibility(View.GONE);
        }
        menuRow(hts, 0);
        started(main, SendNoticeChooseActivity.class);
        menuRow(hts, 1);
        // The menu's group list uses chatType 2, unlike the mine tab's collect entry, which uses
        // 3.
        assertEquals(2, started(main, GroupsListActivity.class).getIntExtra("chatType", 0));
        menuRow(hts, 2);
        started(main, ContanctsListActivity.class);
    }

    @Test
    public void inboxListsClassesWithUnreadCountsAndRefreshesOnPull() throws Exception {
        loginAs("zhangwei");
        HomeToSchoolFragment hts = openTab();
        final HomeToSchoolNoticeTabFragment tab = hts.homeToSchoolNoticeTabFragment;
        // The parent's inbox has two rows, and the test waits for them because the list loads
        // after the tab opens.
        waitFor("inbox", () -> tab.listView.getAdapter() != null && tab.listView.getAdapter().getCount() == 2);
        // 新的在前：系统通知（4），三年级(1)班（3 未读，1 已读）
        assertEquals("三年级(1)班通知", rowText(tab, 1, R.id.item_notice_title_text));
        // Before the refresh, the class row at position 1 shows one unread notice.
        assertEquals("1", rowText(tab, 1, R.id.item_notice_unread_cout_text));
        assertEquals(View.VISIBLE, hts.noticeRemindTextView.getVisibility());

        // After the teacher's new notice and a pull-down, the class row moves to position 0 and
        // its unread count rises from 1 to 2.
        teacherSends("运动会通知");
        pullDown(tab.getView().findViewById(R.id.hts_notice_listivew));
        waitFor("new notice", () -> "运动会通知".equals(rowText(tab, 0, R.id.item_notice_content_text)));
        assertEquals("2", rowText(tab, 0, R.id.item_notice_unread_cout_text));

        // The row's class id, 301, comes from the notice's objectIds and is passed to the class
        // notice list.
        tab.listView.performItemClick(null, 0, 0);
        Intent next = started(main, HClassNoticeListActivity.class);
        assertEquals(301L, next.getLongExtra("classId", 0));
    }

    /**
     * Writes a bean straight into the local outbox. Status 1 rows open the detail screen when
     * clicked. Status 2 rows show the warning image and open a dialog, where row 1 resends and row
     * 0 deletes.
     */
    private void outbox(String title, String objectIds, int status) {
        NoticeDBHelper.install(app).saveNoticeOutbox(JSON.parseObject("{\"title\":\"" + title + "\",\"objectIds\":\""
                + objectIds + "\",\"sendStatus\":" + status + "}", NoticeOutboxBean.class));
    }

    private void dialogRow(int row) {
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.view_popup_listview)).performItemClick(null, row, row);
    }

    @Test
    public void outboxResendsViewsAndDeletes() throws Exception {
        loginAs("chenjing");
        // Rows list newest first, so positions 0, 1 and 2 hold the third, second and first of
        // these saves.
        outbox("已发通知", "301", 1);
        outbox("发错班级", "999", 2);
        outbox("失败通知", "301", 2);
        final HomeToSchoolNoticeTabFragment tab = openTab().homeToSchoolNoticeTabFragment;
        // The teacher's inbox is empty, so its first load ends with the empty layout attached.
        // Waiting for it keeps that answer from arriving after the switch to the outbox.
        waitFor("empty inbox", () -> main.loadExceptionView.getLoadNullLayout().getParent() != null);
        tab.getView().findViewById(R.id.notice_outbox).performClick();
        assertEquals("shown", rowText(tab, 0, R.id.item_notice_warning_image));
        tab.listView.performItemClick(null, 0, 0);
        // Row 0 targets class 301 and its resend succeeds. Row 1 targets class 999, and its resend
        // fails and keeps the warning.
        dialogRow(1);
        waitForToast("通知发送成功！");
        assertEquals("", rowText(tab, 0, R.id.item_notice_warning_image));
        tab.listView.performItemClick(null, 1, 1);
        dialogRow(1);
        waitForToast("通知发送失败！");
        assertEquals("shown", rowText(tab, 1, R.id.item_notice_warning_image));
        tab.listView.performItemClick(null, 2, 2);
        // Row 2 has status 1, so the click opens its detail screen directly, with the bean as an
        // extra.
        assertEquals(1, ((NoticeOutboxBean) started(main, HNoticeDetailActivity.class).getSerializableExtra("noticeOutbox")).getSendStatus());

        // 停在发件箱时：下拉会收起，收件箱的刷新结果不换掉发件箱
        final Object outboxAdapter = tab.listView.getAdapter();
        // A refresh broadcast with type 1 and a pull-down both ask for the inbox while the outbox
        // is on screen.
        main.sendBroadcast(new Intent("com.up360.parentsschool.android.broadcast.refreshnoticelist").putExtra("type", 1));
        View list = tab.getView().findViewById(R.id.hts_notice_listivew);
        pullDown(list);
        // The pull header, the list's first child, is back at height 0 right after the release.
        assertEquals(0, ((ViewGroup) list).getChildAt(0).getLayoutParams().height);
        // The wait ends when the inbox answer either swaps the adapter or attaches the empty
        // layout. The passing case is a new outbox adapter with the empty layout still detached.
        waitFor("inbox answer", () -> tab.listView.getAdapter() != outboxAdapter
                || main.loadExceptionView.getLoadNullLayout().getParent() != null);
        assertTrue(tab.listView.getAdapter() instanceof HNoticeOutboxListviewAdapter);
        assertNull(main.loadExceptionView.getLoadNullLayout().getParent());

        tab.listView.performItemClick(null, 1, 1);
        // Row 1 still has status 2, so its dialog appears and row 0 deletes it, leaving two of the
        // three saved notices.
        dialogRow(0);
        assertEquals(2, NoticeDBHelper.install(app).queryNoticeOutBoxList().size());
    }

    @Test
    public void teacherSendsClassNoticeAndTheOutboxShowsIt() throws Exception {
        loginAs("chenjing");
        HomeToSchoolFragment hts = openTab();
        // Waits for the main screen's sync to store userInfo before the send flow starts.
        waitFor("my classes", () -> !prefs.getStringValues("userInfo").isEmpty());
        // Switching to the message sub-tab first lets the later checks show that coming back
        // selects the notice sub-tab and its outbox.
        hts.getView().findViewById(R.id.home_to_school_message_text).performClick();
        menuRow(hts, 0);
        // Robolectric does not launch the next activity itself, so each intent taken from a
        // started check is built into a new activity by hand.
        SendNoticeChooseActivity choose = Robolectric.buildActivity(SendNoticeChooseActivity.class,
                started(main, SendNoticeChooseActivity.class)).setup().get();
        choose.findViewById(R.id.send_class_btn).performClick();
        Intent intent = shadowOf(choose).getNextStartedActivity();
        assertTrue(choose.isFinishing());
        HNewNoticeActivity send = Robolectric.buildActivity(HNewNoticeActivity.class, intent).setup().get();
        send.findViewById(R.id.new_notice_add_class_text).performClick();
        // Dialog row 1 is the second class, and its name then fills the recipient field.
        dialogRow(1);
        assertEquals("三年级(2)班", text(send, R.id.new_notice_object_text));
        type(send, "期中考试", "下周三期中考试。");
        waitFor("sent", send::isFinishing);
        assertEquals("通知发送成功！", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming MainActivity brings the return from the send screen to the tab. The
        // tab then shows the notice sub-tab in the title-bar colour, with tag 1 and the new notice
        // on top without a warning.
        controller.pause().resume();
        HomeToSchoolNoticeTabFragment tab = hts.homeToSchoolNoticeTabFragment;
        assertEquals(main.getResources().getColor(R.color.title_bar_bg_color),
                ((TextView) hts.getView().findViewById(R.id.home_to_school_notice_text)).getCurrentTextColor());
        assertEquals(1, tab.tag);
        assertEquals("期中考试", rowText(tab, 0, R.id.item_notice_title_text));
        assertEquals("", rowText(tab, 0, R.id.item_notice_warning_image));
    }

    @Test
    public void parentSendsGroupNoticeToTheGroup() throws Exception {
        loginAs("chenjing");
        // The teacher account adds the parent's id, 10001, to a chat group, which gives the parent
        // a second group.
        EMChatCloud.inviteToGroup("hx1001", "三年级(1)班家长群", "10001", "");
        loginAs("zhangwei");
        HomeToSchoolFragment hts = openTab();
        waitFor("my groups", () -> main.getGroupList().size() == 2);
        menuRow(hts, 0);
        // For the parent, menu row 0 opens the group notice screen rather than the class flow,
        // with the group already chosen.
        Intent intent = started(main, GNewNoticeActivity.class);
        assertEquals(UrlPath.new_notice_from_main, intent.getStringExtra("path"));
        GNewNoticeActivity send = Robolectric.buildActivity(GNewNoticeActivity.class, intent).setup().get();
        assertEquals("三年级(1)班家长群", text(send, R.id.new_notice_object_text));
        type(send, "家长志愿者", "周五需要两位家长帮忙。");
        waitFor("sent", send::isFinishing);

        controller.pause().resume();
        assertTrue(hts.homeToSchoolMessageFragement.isVisible());
        // The conversation list's first item carries the sent notice's title as its message.
        ListView messages = hts.homeToSchoolMessageFragement.getView().findViewById(R.id.list);
        MyConversation notices = (MyConversation) messages.getAdapter().getItem(0);
        assertEquals("家长志愿者", notices.getMessage());

        // 群里的陈老师收到的透传消息
        loginAs("chenjing");
        // The notice reached the group as a command message with action group_notice. Its
        // attributes hold the title, the sender's real name and, as noticeid, its own message id.
        EMMessage got = EMChatManager.getInstance().getConversation("hx1001").getLastMessage();
        assertEquals("group_notice", ((CmdMessageBody) got.getBody()).action);
        assertEquals("家长志愿者", got.getStringAttribute("title", ""));
        assertEquals("张伟", got.getStringAttribute("sendName", ""));
        assertEquals(got.getMsgId(), got.getStringAttribute("noticeid", ""));
    }

    // 推给 user 的一条 type 类推送，返回显示的通知（没有时 null）
    private Notification push(long user, int type) {
        // Clearing all notifications first makes item 0 the one this push produced. Only rUserId
        // and noticeType vary; the rest of the payload is fixed.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        assertTrue(PushCloud.push(app, "{\"rUserId\":" + user + ",\"noticeType\":" + type + ",\"title\":\"运动会通知\","
                + "\"content\":\"c\",\"classId\":301,\"contentId\":\"701\"}", null));
        idle();
        return shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void pushShowsNotificationsForMeAndRefreshes() throws Exception {
        loginAs("zhangwei");
        final HomeToSchoolNoticeTabFragment tab = openTab().homeToSchoolNoticeTabFragment;
        waitFor("inbox", () -> tab.listView.getAdapter() != null && tab.listView.getAdapter().getCount() == 2);
        // Push work is started with the api_key from the app's meta-data before any push is
        // delivered.
        PushManager.startWork(app, 0, Utils.getMetaValue(app, "api_key"));
        idle();
        teacherSends("运动会通知");
        // Type 1 for the logged-in user 10001 shows a school notice whose intent opens the class
        // notice list for class 301. It also refreshes the inbox.
        Notification n = push(10001, 1);
        assertEquals("学校通知", n.tickerText);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HClassNoticeListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(301L, ((NoticeInboxBean) open.getSerializableExtra("noticeInbox")).getClassId());
        waitFor("inbox refresh", () -> "运动会通知".equals(rowText(tab, 0, R.id.item_notice_content_text)));
        // Type 2 shows a system notice. Type 3 opens the article screen with contentId 701, parsed
        // from the string "701", and the last broadcast it sends carries type 3.
        assertEquals("系统通知", push(10001, 2).tickerText);
        open = shadowOf(push(10001, 3).contentIntent).getSavedIntent();
        assertEquals(ParentsSchoolDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(701L, open.getLongExtra("contentId", 0));
        Intent refresh = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(3, refresh.getIntExtra("type", 0));

        // Nothing is shown for another user, or when the push_10001 preference is false.
        assertNull(push(10002, 1));
        prefs.putBooleanValues("push_10001", false);
        assertNull(push(10001, 1));
        // Type 100 sets the force_exit flag, and after it a chat send returns null.
        push(10001, 100);
        assertTrue(prefs.getBooleanValues("force_exit", false));
        assertNull(EMChatCloud.sendText("10002", null, "hi", null));
        // 未登录时的推送也不显示（不崩溃）
        prefs.putStringValues("userId", "");
        assertNull(push(10001, 1));
    }
}

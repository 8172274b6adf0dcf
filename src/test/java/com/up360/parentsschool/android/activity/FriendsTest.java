/*
 * Robolectric tests for the friend screens: the friends list, matching phone contacts against
 * users, incoming friend requests, and the person card in three operateType modes. The modes seen
 * here are 1 for a friend, 2 for a group member with a groupId, and 3 for a phone-number lookup.
 * Each test logs in, then seeds state directly: FriendsBean or InviteMsgBean rows in the database,
 * or a PhoneBook provider holding the phone contacts. It then drives views and checks the intents
 * started, the toasts shown and the rows stored. PhoneBook.rows is static, so a test that reads
 * contacts must call phoneBook first, or it sees whatever an earlier test left there.
 */
package com.up360.parentsschool.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.easemob.chat.EMChatCloud;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.up360.AppTestCase;
import com.up360.newschool.android.bean.ContactsBean;
import com.up360.newschool.android.bean.FriendsBean;
import com.up360.newschool.android.bean.InviteMsgBean;
import com.up360.newschool.android.dbcache.DBHelper;
import com.up360.newschool.android.dbcache.MsgDbHelper;
import com.up360.standin.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FriendsTest extends AppTestCase {

    /** 手机通讯录：每行 {姓名, 号码} */
    public static class PhoneBook extends ContentProvider {
        /**
         * Shared by every test in the JVM. Each entry needs at least two strings, name then
         * number, because query reads indexes 0 and 1.
         */
        static String[][] rows = {};

        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores uri, selection, args and sort, and returns every row in array order. Values are
         * placed by position as name, number, 0, then a 1-based id, so the caller's projection
         * must have exactly four columns. MatrixCursor.addRow throws IllegalArgumentException when
         * the array length differs from the column count. With three rows the ids come out 1, 2
         * and 3.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < rows.length; i++) {
                cursor.addRow(new Object[]{rows[i][0], rows[i][1], 0, i + 1});
            }
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Replaces the static rows and registers a new PhoneBook under the contacts authority, so the
     * app's ContentResolver queries for contacts land here. Call it before opening the screen that
     * reads contacts.
     */
    private void phoneBook(String[]... rows) {
        PhoneBook.rows = rows;
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(PhoneBook.class).create(info);
    }

    // 好友表，和登录后 /06/1 同步写入的一样
    private void friend(String me, String userId, String name, String mobile) {
        FriendsBean bean = new FriendsBean();
        bean.setIsFrom(me);
        bean.setUserId(userId);
        bean.setRealName(name);
        bean.setMobile(mobile);
        bean.setHeader(ContanctsListActivity.getFirstLetter(name));
        DBHelper.getInstance(app).save(bean);
    }

    /**
     * setup() runs create, start, postCreate, resume and visible. The returned activity has
     * therefore laid out its views and run any loading done in onResume.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Intent card(int type, String userId) {
        return new Intent(app, GroupPersonCardActivity.class).putExtra("operateType", type).putExtra("userId", userId);
    }

    private ListAdapter rows(Activity a) {
        ListAdapter adapter = ((ListView) a.findViewById(R.id.list)).getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Inflates a new row with no recycled view and clicks its btn_opreate. This works only because
     * the adapter attaches the click listener inside getView.
     */
    private void clickRowButton(Activity a, int position) {
        rows(a).getView(position, null, (ListView) a.findViewById(R.id.list)).findViewById(R.id.btn_opreate).performClick();
    }

    @Test
    public void friendsListGroupsSearchesAndOpens() throws Exception {
        loginAs("zhangwei");
        friend("10001", "10002", "李娜", "13800000002");
        friend("10001", "10101", "陈静", "13900000001");
        FriendsListActivity a = open(FriendsListActivity.class, new Intent());
        ListAdapter adapter = rows(a);
        // The two friends are ordered by header letter, so 10101 comes first and 10002 second.
        assertEquals(2, adapter.getCount());
        assertEquals("陈静", ((FriendsBean) adapter.getItem(0)).getRealName());
        View row = adapter.getView(1, null, null);
        assertEquals("L", text(row, R.id.header));

        EditText query = a.findViewById(R.id.query);
        // "1380000" is a prefix of only 10002's mobile, so one row remains. The letter sidebar is
        // hidden while a filter is active.
        query.setText("1380000");
        assertEquals(1, adapter.getCount());
        assertEquals(View.GONE, a.findViewById(R.id.contacts_sidebar).getVisibility());
        // A name fragment filters too; here the single match is user 10101.
        query.setText("陈");
        assertEquals("陈静", ((FriendsBean) adapter.getItem(0)).getRealName());
        ListView list = a.findViewById(R.id.list);
        // Tapping a friend opens the card in mode 1 with that friend's userId.
        list.performItemClick(adapter.getView(0, null, list), 0, 0);
        Intent next = started(a, GroupPersonCardActivity.class);
        assertEquals(1, next.getIntExtra("operateType", 0));
        assertEquals("10101", next.getStringExtra("userId"));

        // The title bar's right button opens the phone contacts screen; group_chat_layout opens
        // the group list with chatType 2.
        a.findViewById(R.id.title_bar_right_btn).performClick();
        started(a, ContanctsListActivity.class);
        a.findViewById(R.id.group_chat_layout).performClick();
        next = started(a, GroupsListActivity.class);
        assertEquals(2, next.getIntExtra("chatType", 0));
    }

    @Test
    public void phoneContactsMarkedInvitedAddedAndLookedUp() throws Exception {
        loginAs("zhangwei");
        // 10002 is already a friend with the same number as the first phone contact, which is why
        // that contact later reports status "1".
        friend("10001", "10002", "李娜", "13800000002");
        phoneBook(new String[]{"李娜", "13800000002"}, new String[]{"王芳", "138 0000 0003"},
                new String[]{"赵六", "13700000000"});
        // 连不上服务器：提示点击屏幕重新加载，恢复后点一下再取
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        ContanctsListActivity a = open(ContanctsListActivity.class, new Intent());
        // The load_null view exists only after the load has failed; clicking it later retries with
        // the port restored.
        waitFor("load failed", () -> a.findViewById(R.id.load_null) != null);
        System.setProperty("http.proxyPort", port);
        a.findViewById(R.id.load_null).performClick();
        // All three contacts come back in header order L, W, Z, and the loading dialog has closed.
        waitFor("marked contacts", () -> rows(a) != null && rows(a).getCount() == 3);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // 李娜 (L) 王芳 (W) 赵六 (Z)：好友、已注册、未注册
        assertEquals("1", ((ContactsBean) rows(a).getItem(0)).getStatus());
        assertEquals("2", ((ContactsBean) rows(a).getItem(1)).getStatus());
        assertEquals("0", ((ContactsBean) rows(a).getItem(2)).getStatus());

        // Position 2 has status "0": its button starts an SMS to that contact's number, with the
        // download link in the body, and makes no server request.
        clickRowButton(a, 2);
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13700000000", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("http://app.example/download"));

        // Position 1 has status "2": its button sends a friend request. The stored invite holds
        // the cleaned number, so "138 0000 0003" becomes "13800000003", and comes is "1", marking
        // a request this user sent.
        clickRowButton(a, 1);
        waitForToast("发送请求成功,等待对方验证");
        InviteMsgBean sent = DBHelper.getInstance(app).getFirstByQuery(InviteMsgBean.class,
                WhereBuilder.b("isfrom", "=", "10001").and("userId", "=", "10003"));
        assertEquals("1", sent.getComes());
        assertEquals("13800000003", sent.getMobile());

        ((EditText) a.findViewById(R.id.query)).setText("139");
        // "139" matches no contact, so the data adapter is empty. The wrapped list still has a
        // footer at its last position that echoes the typed digits, and clicking it opens the card
        // in mode 3 with those raw digits as userId.
        assertEquals(0, rows(a).getCount());
        ListView list = a.findViewById(R.id.list);
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("139", text(footer, R.id.phone));
        footer.performClick();
        Intent next = started(a, GroupPersonCardActivity.class);
        assertEquals(3, next.getIntExtra("operateType", 0));
        assertEquals("139", next.getStringExtra("userId"));
    }

    @Test
    public void contactsShownWithoutMatchesAndFailureClosesLoading() throws Exception {
        loginAs("zhangwei");
        // A single contact whose number belongs to no user is still listed, giving a count of 1.
        phoneBook(new String[]{"路人", "13700000000"});
        ContanctsListActivity a = open(ContanctsListActivity.class, new Intent());
        waitFor("unmatched contact", () -> rows(a) != null && rows(a).getCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());

        // 不能添加自己：提示框显示传来的话
        ContactsBean me = new ContactsBean();
        // Adding a contact whose userId is the logged-in user's own id, 10001, is refused. The
        // refusal text is carried to an AlertDialog activity, which is built here from the
        // recorded intent.
        me.setUserId("10001");
        a.addContact(me);
        Activity alert = open(AlertDialog.class, shadowOf(a).getNextStartedActivity());
        assertEquals("不能添加自己", text(alert, R.id.alert_message));

        // With the server stopped, the new screen's loading dialog must close and the retry hint
        // must replace the list.
        AppServer.stop();
        ContanctsListActivity b = open(ContanctsListActivity.class, new Intent());
        // Taken right after setup, while the request is still pending, so the wait checks that
        // this particular dialog gets dismissed.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("network failure", () -> !loading.isShowing());
        assertEquals("网络不给力，点击屏幕重新加载", text(b, R.id.load_null_text));
    }

    @Test
    public void acceptingRequestAddsFriendAndCloses() throws Exception {
        loginAs("zhangwei");
        friend("10001", "10002", "李娜", "13800000002");
        friend("10001", "10101", "陈静", "13900000001");
        // Pairs the stored request from 10003 with a chat invitation from the same user.
        EMChatCloud.invite("10003", "加个好友呗");
        // 收到的请求（MainActivity 按 /04/1 写入）和我自己发出的请求
        for (String[] r : new String[][]{{"10003", "王芳", "13800000003", "0"}, {"10102", "刘强", "13900000002", "1"}}) {
            InviteMsgBean bean = new InviteMsgBean();
            bean.setUserId(r[0]);
            bean.setRealName(r[1]);
            bean.setMobile(r[2]);
            // comes "0" marks a received request and "1" one this user sent. Only the received one
            // is listed on the request screen, hence the count of 1 below.
            bean.setComes(r[3]);
            bean.setIsfrom("10001");
            bean.setIsRead("0");
            bean.setIsAccept("0");
            MsgDbHelper.getInstance(app).saveInviteMsg(bean);
        }
        FriendsRequestActivity a = open(FriendsRequestActivity.class, new Intent());
        assertEquals(1, rows(a).getCount());
        assertEquals("王芳想加你为好友", text(rows(a).getView(0, null, null), R.id.name));
        // Accepting the only request leaves none, so the screen finishes with a toast saying so.
        clickRowButton(a, 0);
        waitFor("closed", a::isFinishing);
        assertEquals("没有新的好友请求", ShadowToast.getTextOfLatestToast());

        FriendsListActivity list = open(FriendsListActivity.class, new Intent());
        // The accepted user now appears third, after the two seeded friends, and searching by that
        // mobile finds exactly one row.
        assertEquals(3, rows(list).getCount());
        assertEquals("王芳", ((FriendsBean) rows(list).getItem(2)).getRealName());
        ((EditText) list.findViewById(R.id.query)).setText("13800000003");
        assertEquals(1, rows(list).getCount());

        // 主页再从 /06/1 同步好友表：经聊天同意的王芳还在（同步写入的头像不是 null）
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("王芳 synced from /06/1", () -> {
            FriendsBean f = DBHelper.getInstance(app).getFirstByQuery(FriendsBean.class,
                    WhereBuilder.b("isFrom", "=", "10001").and("userId", "=", "10003"));
            return f != null && f.getAvatar() != null;
        });
    }

    @Test
    public void friendCardChatsCallsAndDeletes() throws Exception {
        loginAs("zhangwei");
        friend("10001", "10002", "李娜", "13800000002");
        GroupPersonCardActivity a = open(GroupPersonCardActivity.class, card(1, "10002"));
        // Waits for the card to be filled before reading its fields.
        waitFor("card", () -> "李娜".equals(text(a, R.id.group_nick_tv)));
        assertEquals("13800000002", text(a, R.id.phone_tv));
        // Chat opens with the friend's userId. Call starts ACTION_DIAL with a tel: URI, which
        // needs no call permission.
        a.findViewById(R.id.btn_chat).performClick();
        Intent chat = started(a, ChatActivity.class);
        assertEquals("10002", chat.getStringExtra("userId"));
        a.findViewById(R.id.btn_call).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());

        // more_iv asks for confirmation. Confirming deletes the friend, shows a toast, finishes
        // the card and leaves no FriendsBean rows owned by 10001.
        a.findViewById(R.id.more_iv).performClick();
        confirmLatestDialog();
        assertEquals("删除好友成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals(0, DBHelper.getInstance(app).getAllByQuery(FriendsBean.class, WhereBuilder.b("isFrom", "=", "10001")).size());
    }

    @Test
    public void groupMemberCardRemovesWhenAllowedAndRenamesMe() throws Exception {
        loginAs("zhangwei");
        // 群 1002：我是群主，10002 是管理员
        GroupPersonCardActivity a = open(GroupPersonCardActivity.class, card(2, "10102").putExtra("groupId", "1002"));
        waitFor("member", () -> "刘老师".equals(text(a, R.id.group_nick_tv)));
        // For this member, who is not a friend, the add button is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_add).getVisibility());
        // The owner may remove this member: confirm, wait for the toast, and the card closes.
        a.findViewById(R.id.more_iv).performClick();
        confirmLatestDialog();
        waitForToast("踢出成功");
        assertTrue(a.isFinishing());
        // 已踢出的成员：名片只提示，点头部什么也不做
        GroupPersonCardActivity gone = open(GroupPersonCardActivity.class, card(2, "10102").putExtra("groupId", "1002"));
        waitForToast("群成员不存在，或已删除");
        // No assertion follows; the click must simply not throw on a card that has no member data.
        gone.findViewById(R.id.head_layout).performClick();

        // On the user's own card more_iv is hidden. Tapping the head opens the nickname editor,
        // whose groupId extra is the int 1002 even though the card received the string "1002".
        GroupPersonCardActivity mine = open(GroupPersonCardActivity.class, card(2, "10001").putExtra("groupId", "1002"));
        waitFor("my card", () -> "张伟".equals(text(mine, R.id.group_nick_tv)));
        assertEquals(View.GONE, mine.findViewById(R.id.more_iv).getVisibility());
        mine.findViewById(R.id.head_layout).performClick();
        Intent edit = shadowOf(mine).getNextStartedActivity();
        assertEquals(1002, edit.getIntExtra("groupId", 0));
        // Robolectric does not route results back by itself, so the result is delivered by hand;
        // the card shows the returned nickname at once.
        shadowOf(mine).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("returnValue", "小明爸爸"));
        assertEquals("小明爸爸", text(mine, R.id.group_nick_tv));

        // Logged in as another user and viewing the owner's card, more_iv stays hidden here too.
        loginAs("lina");
        GroupPersonCardActivity manager = open(GroupPersonCardActivity.class, card(2, "10001").putExtra("groupId", "1002"));
        waitFor("master", () -> "张伟".equals(text(manager, R.id.group_nick_tv)));
        assertEquals(View.GONE, manager.findViewById(R.id.more_iv).getVisibility());
    }

    @Test
    public void numberLookupAddsOrInvites() throws Exception {
        loginAs("zhangwei");
        // In mode 3, a number that belongs to a user shows that user, and the add button sends a
        // friend request.
        GroupPersonCardActivity a = open(GroupPersonCardActivity.class, card(3, "13800000003"));
        waitFor("found", () -> "王芳".equals(text(a, R.id.group_nick_tv)));
        a.findViewById(R.id.btn_add).performClick();
        waitForToast("发送请求成功,等待对方验证");

        // A number with no user turns the button into an invite; clicking it starts an SMS to that
        // number.
        GroupPersonCardActivity b = open(GroupPersonCardActivity.class, card(3, "13700000000"));
        waitFor("not found", () -> "前往邀请".equals(text(b, R.id.btn_add)));
        b.findViewById(R.id.btn_add).performClick();
        assertEquals("smsto:13700000000", shadowOf(b).getNextStartedActivity().getDataString());
    }
}

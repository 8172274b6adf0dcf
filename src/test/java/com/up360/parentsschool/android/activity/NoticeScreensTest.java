/*
 * Robolectric tests for the notice screens. Class notices are saved through NoticeDBHelper and
 * read page by page, searched, and opened in detail. Group notices arrive as chat command messages
 * and travel through the home-to-school tab into the group notice list and detail. A group
 * notice's pictures load after its text. Rows are read by inflating adapter views directly, and
 * paging is triggered through reflection. The picture test points the HTTP proxy port at a local
 * server it controls, so it can hold one picture back.
 */
package com.up360.parentsschool.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatCloud;
import com.sun.net.httpserver.HttpServer;
import com.up360.AppTestCase;
import com.up360.newschool.android.bean.GroupMsgBean;
import com.up360.newschool.android.bean.MyConversation;
import com.up360.newschool.android.bean.NoticeInboxBean;
import com.up360.newschool.android.dbcache.MsgDbHelper;
import com.up360.newschool.android.dbcache.NoticeDBHelper;
import com.up360.newschool.android.fragment.HomeToSchoolFragment;
import com.up360.newschool.android.utils.UrlPath;
import com.up360.newschool.view.pulllistview.PullToRefreshBase;
import com.up360.newschool.view.pulllistview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

public class NoticeScreensTest extends AppTestCase {

    /**
     * Inflates the row at position with no recycled view and reads its title.
     */
    private static String rowTitle(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.item_notice_title_text);
    }

    // 滚到最后一行时列表做的事
    private static void loadMore(PullToRefreshListView view) throws Exception {
        // startPullUpLoad is not public, so it is reached by reflection. getDeclaredMethod on
        // PullToRefreshBase finds it even though the instance is a subclass. Renaming that method
        // breaks this helper only at run time.
        Method start = PullToRefreshBase.class.getDeclaredMethod("startPullUpLoad");
        start.setAccessible(true);
        start.invoke(view);
    }

    @Test
    public void classNoticesComeInPagesAreSearchedAndReadInDetail() throws Exception {
        loginAs("zhangwei");
        ArrayList<NoticeInboxBean> notices = new ArrayList<NoticeInboxBean>();
        // Twelve unread notices for class 301, ids 101 to 112, titled 通知1 to 通知12.
        for (int i = 1; i <= 12; i++) {
            notices.add(JSON.parseObject("{\"noticeId\":" + (100 + i) + ",\"title\":\"通知" + i + "\",\"noticeType\":1,"
                    + "\"classId\":301,\"className\":\"三年级(1)班\",\"status\":\"0\",\"userId\":\"10001\"}", NoticeInboxBean.class));
        }
        NoticeDBHelper db = NoticeDBHelper.install(app);
        db.saveNoiticeInbox(notices);
        // 收件箱里这个班级的一行
        NoticeInboxBean row = db.queryNoticeInboxList().get(0);
        // classId is passed as a long. The inbox row supplies the class name used in the title.
        Intent intent = new Intent(app, HClassNoticeListActivity.class).putExtra("classId", 301L).putExtra("noticeInbox", row);
        HClassNoticeListActivity screen = Robolectric.buildActivity(HClassNoticeListActivity.class, intent).setup().get();
        PullToRefreshListView pull = screen.findViewById(R.id.hts_class_notice_list_listivew);
        ListView list = pull.getRefreshableView();
        assertEquals("三年级(1)班通知", text(screen, R.id.title_bar_text));
        // The first page holds 10 rows, newest first, so row 0 is 通知12.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("通知12", rowTitle(list, 0));

        EditText query = screen.findViewById(R.id.query);
        // "通知1" matches 通知1, 通知10, 通知11 and 通知12, four of the twelve.
        query.setText("通知1");
        assertEquals(4, list.getAdapter().getCount());
        // A pull-up while filtering must not show the loading hint as active. After the filter is
        // cleared, a pull-up loads the last two, for 12.
        loadMore(pull);
        assertFalse(screen.findViewById(R.id.pull_to_load_footer_hint_textview).isShown()
                && "正在加载".equals(text(screen, R.id.pull_to_load_footer_hint_textview)));
        query.setText("");
        loadMore(pull);
        assertEquals(12, list.getAdapter().getCount());

        // Position 1 is 通知11 in descending order, and its detail is started for a result.
        list.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult open = shadowOf(screen).getNextStartedActivityForResult();
        HNoticeDetailActivity detail = Robolectric.buildActivity(HNoticeDetailActivity.class, open.intent).setup().get();
        assertEquals("通知11", text(detail, R.id.hts_notice_detail_title_text));
        // Back sets RESULT_OK with operateType 1. Delivering that result hides the row's unread
        // mark, and class 301's unread count falls from 12 to 11.
        detail.findViewById(R.id.title_bar_back_btn).performClick();
        ShadowActivity result = shadowOf(detail);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals(1, result.getResultIntent().getExtras().getInt("operateType"));
        shadowOf(screen).receiveResult(open.intent, result.getResultCode(), result.getResultIntent());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.item_notice_unread_text).getVisibility());
        assertEquals(11, (int) db.queryUnReadCountByClass().get(301L));
    }

    /**
     * Sends a group_notice command into chat hx1001 from 10101 with title, group name and id, then
     * runs pending work. The 5 ms sleep keeps back-to-back calls apart in time, and the list test
     * expects the later notice first.
     */
    private void groupNotice(String id, String title) throws Exception {
        Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("title", title);
        attrs.put("groupName", "三年级(1)班家长群");
        attrs.put("noticeid", id);
        EMChatCloud.sendCmd("10101", "hx1001", "group_notice", attrs);
        idle();
        Thread.sleep(5);
    }

    @Test
    public void groupNoticesArriveAndAreListedSearchedReadPagedAndDeleted() throws Exception {
        loginAs("zhangwei");
        // The tab and its message view are opened before the notices arrive; then both notices
        // count as unread and the reminder shows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_bar_home_to_school_layout).performClick();
        idle();
        HomeToSchoolFragment hts = (HomeToSchoolFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        hts.getView().findViewById(R.id.home_to_school_message_text).performClick();
        idle();
        groupNotice("n1", "春游安排");
        groupNotice("n2", "运动会");
        assertEquals(2, MsgDbHelper.getInstance(app).getUnReadGroupMsgNum("10001"));
        assertEquals(View.VISIBLE, hts.messageRmindTextView.getVisibility());

        ListView messages = hts.homeToSchoolMessageFragement.getView().findViewById(R.id.list);
        // The first conversation row has type 2, the group notice entry, and tapping it starts the
        // notice list.
        assertEquals(2, ((MyConversation) messages.getAdapter().getItem(0)).getType());
        messages.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<GGroupNoticeListActivity> listController =
                Robolectric.buildActivity(GGroupNoticeListActivity.class, intent).setup();
        GGroupNoticeListActivity listScreen = listController.get();
        ListView list = ((PullToRefreshListView) listScreen.findViewById(R.id.hts_class_notice_list_listivew)).getRefreshableView();
        assertEquals(2, list.getAdapter().getCount());
        // Rows are newest first. A filter narrows them to one, and clearing it restores both.
        assertEquals("运动会", rowTitle(list, 0));
        ((EditText) listScreen.findViewById(R.id.query)).setText("春游");
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) listScreen.findViewById(R.id.query)).setText("");

        // Row 1 is the older notice. The last button steps to the newer one, after which both are
        // read and the unread count is 0; next steps back.
        list.performItemClick(null, 1, 1);
        intent = started(listScreen, GGroupNoticeDetailActivity.class);
        GGroupNoticeDetailActivity detail = Robolectric.buildActivity(GGroupNoticeDetailActivity.class, intent).setup().get();
        assertEquals("春游安排", text(detail, R.id.hts_notice_detail_title_text));
        detail.findViewById(R.id.title_bar_noitce_last_btn).performClick();
        assertEquals("运动会", text(detail, R.id.hts_notice_detail_title_text));
        assertEquals(0, MsgDbHelper.getInstance(app).getUnReadGroupMsgNum("10001"));
        detail.findViewById(R.id.title_bar_noitce_next_btn).performClick();
        assertEquals("春游安排", text(detail, R.id.hts_notice_detail_title_text));

        // The new-notice entry passes the list path constant. Delete finishes the detail, and
        // resuming the list reloads it with one row.
        detail.findViewById(R.id.hts_notice_detail_new_layout).performClick();
        assertEquals(UrlPath.new_notice_from_notice_list, shadowOf(detail).getNextStartedActivity().getStringExtra("path"));
        detail.findViewById(R.id.hts_notice_detail_delete_layout).performClick();
        assertTrue(detail.isFinishing());
        listController.pause().resume();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // 真的解码：不是图片的内容得 null，和真机一样
    public void groupNoticePicturesLoadAfterItsTextAndOneThatIsNoPictureIsSkipped() throws Exception {
        loginAs("zhangwei");
        // The content is text followed by two img tags, both fetched over HTTP.
        GroupMsgBean notice = new GroupMsgBean();
        notice.setIsfrom("10001");
        notice.setNoticeId("n1");
        notice.setTitle("春游安排");
        notice.setContent("看图<img src=\"http://img.example/a.png\"/><img src=\"http://img.example/b.txt\"/>");
        MsgDbHelper.getInstance(app).saveGroupNotice(notice);
        // 图片服务器：a.png 等测试放行才给，b.txt 不是图片
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean served = new AtomicBoolean();
        // A 7x5 PNG, so a decoded picture is recognised by its width of 7.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 picks a free port. The handler runs on the server's thread: for /a.png it blocks
        // until the latch is released, at most 5 s, then sends the PNG and sets served. Any other
        // path gets text bytes.
        HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pictures.createContext("/", ex -> {
            byte[] body = "不是图片".getBytes("UTF-8");
            if (ex.getRequestURI().getPath().equals("/a.png")) {
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                body = png.toByteArray();
                served.set(true);
            }
            // The length is the byte count of the UTF-8 body, not its character count.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        pictures.start();
        // Points the proxy port at this server so the picture requests come here.
        System.setProperty("http.proxyPort", String.valueOf(pictures.getAddress().getPort()));
        try {
            // Id of the single saved notice row.
            int id = MsgDbHelper.getInstance(app).getAllGroupMsg("10001").get(0).getId();
            GGroupNoticeDetailActivity detail = Robolectric.buildActivity(GGroupNoticeDetailActivity.class,
                    new Intent(app, GGroupNoticeDetailActivity.class).putExtra("id", id)).setup().get();
            TextView content = detail.findViewById(R.id.hts_notice_detail_content_text);
            // The text is already shown while a.png is still held back, so the picture does not
            // block the text.
            assertTrue(content.getText().toString().startsWith("看图"));
            assertFalse(served.get());
            // Releasing the latch lets a.png through. The wait ends when there are two image spans
            // and the first drawable is 7 wide, the decoded PNG.
            release.countDown();
            waitFor("the picture", () -> {
                ImageSpan[] spans = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class);
                return spans.length == 2 && spans[0].getDrawable().getBounds().width() == 7;
            });
        } finally {
            // Stops with no delay, whether or not an assertion failed.
            pictures.stop(0);
        }
    }
}

/*
 * Robolectric tests of the parents-school tab: a grid of three columns, each listing articles for
 * the ages the user follows. The followed ages are kept as a JSON list in the preference "ages"
 * followed by the user id, which is ages0 when logged out. Switching column, following or
 * unfollowing an age, or an article push reloads the list. The article screen loads by contentId
 * and shows the server's message when the article is missing. Lists are compared whole by joining
 * their contentIds in adapter order.
 */
package com.up360.newschool.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushCloud;
import com.baidu.android.pushservice.PushManager;
import com.up360.AppTestCase;
import com.up360.newschool.android.bean.NoticeBean;
import com.up360.parentsschool.android.activity.MainActivity;
import com.up360.parentsschool.android.activity.ParentsSchoolDetailActivity;
import com.up360.parentsschool.android.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ParentsSchoolTest extends AppTestCase {

    // 列表里文章的 contentId，用逗号连起来
    private static String ids(Activity a) {
        AbsListView list = a.findViewById(R.id.parent_school_listivew);
        StringBuilder sb = new StringBuilder();
        // Example: adapter items 703, 702 and 701 give "703,702,701"; an empty adapter gives "".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(i > 0 ? "," : "").append(((NoticeBean) list.getAdapter().getItem(i)).getContentId());
        }
        return sb.toString();
    }

    private void click(Activity a, int listId, int position) {
        AbsListView list = a.findViewById(listId);
        list.performItemClick(null, position, position);
        idle();
    }

    /**
     * Waits until the column grid is in the view tree with three columns. findViewById returns
     * null before then.
     */
    private MainActivity openTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("columns", () -> main.findViewById(R.id.gridview) != null
                && ((AbsListView) main.findViewById(R.id.gridview)).getAdapter().getCount() == 3);
        return main;
    }

    @Test
    public void tabShowsChosenColumnForFollowedAgesAndOpensArticle() throws Exception {
        loginAs("zhangwei"); // 关注 2、3
        MainActivity main = openTab();
        waitFor("column 1 articles", () -> ids(main).equals("703,702,701"));
        assertEquals("教养方法", text(main, R.id.title_bar_text));

        // Column 2 has no article for ages 2 and 3, so its list empties.
        click(main, R.id.gridview, 1);
        waitFor("column 2 articles", () -> ids(main).equals(""));
        assertEquals("健康成长", text(main, R.id.title_bar_text));

        // 关注 0-6 周岁
        main.findViewById(R.id.title_bar_right_btn).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.subscription_listview).getVisibility());
        // Subscription row 0 follows age "1", which is appended after the existing ages, and the
        // list reloads with its article 704.
        click(main, R.id.subscription_listview, 0);
        assertEquals("[\"2\",\"3\",\"1\"]", prefs.getStringValues("ages10001"));
        waitFor("followed age 1", () -> ids(main).equals("704"));

        click(main, R.id.parent_school_listivew, 0);
        Intent next = started(main, ParentsSchoolDetailActivity.class);
        assertEquals(704L, next.getLongExtra("contentId", 0));
    }

    @Test
    public void loggedOutFollowsAllAgesAndUnfollowingReloads() {
        // Logged out, every age is followed under ages0, so column 2 lists both 705 and 704.
        MainActivity main = openTab();
        waitFor("column 1 articles", () -> ids(main).equals("703,702,701"));
        click(main, R.id.gridview, 1);
        waitFor("all ages", () -> ids(main).equals("705,704"));
        // Row 3 unfollows age "4", leaving 1, 2, 3 and 5, and only 704 remains.
        click(main, R.id.subscription_listview, 3); // 取消 12-15 周岁
        assertEquals("[\"1\",\"2\",\"3\",\"5\"]", prefs.getStringValues("ages0"));
        waitFor("age 4 dropped", () -> ids(main).equals("704"));
    }

    @Test
    public void pushedArticleRefreshesTab() throws Exception {
        loginAs("lina"); // 关注 3
        MainActivity main = openTab();
        waitFor("column 1 articles", () -> ids(main).equals("703,702"));
        // The stored ages change without a reload. The type 3 push below makes the tab reload with
        // age 2, which lists only 701.
        prefs.putStringValues("ages10002", "[\"2\"]");
        PushManager.startWork(app, 0, "key");
        idle();
        assertTrue(PushCloud.push(app, "{\"noticeType\":3,\"rUserId\":10002,\"contentId\":\"701\",\"title\":\"t\",\"content\":\"c\"}", ""));
        waitFor("reloaded", () -> ids(main).equals("701"));
    }

    @Test
    public void articleScreenShowsArticleOrTheServerMessage() {
        // Article 705 exists, so the title, the time and the HTML body handed to the WebView come
        // from it.
        Intent intent = new Intent(app, ParentsSchoolDetailActivity.class).putExtra("contentId", 705L);
        ParentsSchoolDetailActivity detail = Robolectric.buildActivity(ParentsSchoolDetailActivity.class, intent).setup().get();
        TextView title = detail.findViewById(R.id.parents_channel_detail_title_text);
        waitFor("article", () -> title.getText().toString().equals("青春期的身体变化"));
        assertEquals("2024-03-12 10:00", text(detail, R.id.parents_channel_detail_time_text));
        WebView web = detail.findViewById(R.id.parents_channel_detail_content_webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("坦然沟通，提供正确知识。"));

        // The same intent is reused with contentId 999, which has no article, so the screen toasts
        // the server's message and leaves the title empty.
        intent.putExtra("contentId", 999L);
        ParentsSchoolDetailActivity missing = Robolectric.buildActivity(ParentsSchoolDetailActivity.class, intent).setup().get();
        waitForToast("文章不存在");
        assertEquals("", text(missing, R.id.parents_channel_detail_title_text));
    }
}

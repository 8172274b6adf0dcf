/*
 * Robolectric tests of the main screen's mine tab. Logged in as the parent account, the tab shows
 * the profile name, the phone and one child row, and the child row, add button, collect entry and
 * settings entry each start their own screen. Logged out, the profile area and settings both lead
 * to login. Each test opens the tab on a fresh MainActivity and empties the shadow's queue of
 * started activities before clicking, so each started check can match only the intent from the
 * click just before it.
 */
package com.up360.newschool.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import com.up360.AppTestCase;
import com.up360.newschool.android.bean.GenearChild;
import com.up360.parentsschool.android.activity.GroupsListActivity;
import com.up360.parentsschool.android.activity.LoginActivity;
import com.up360.parentsschool.android.activity.MAddChildActivity;
import com.up360.parentsschool.android.activity.MChildInfoOfAddActivity;
import com.up360.parentsschool.android.activity.MMessageSettingActivity;
import com.up360.parentsschool.android.activity.MainActivity;
import com.up360.parentsschool.android.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class MineFragmentTest extends AppTestCase {

    @Test
    public void mineTabShowsMeAndMyChildrenAndOpensItsEntries() throws Exception {
        loginAs("zhangwei");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_bar_mine_layout).performClick();
        idle();
        final LinearLayout children = main.findViewById(R.id.my_children_listview);
        // The child list fills after the tab opens, so the test waits until it holds exactly one
        // row before reading row 0.
        waitFor("my children", () -> children.getChildCount() == 1);
        assertEquals("张伟", text(main, R.id.mine_name_text));
        assertEquals("13800000001", text(main, R.id.mine_phone_number_text));
        assertEquals("张小明", text(children.getChildAt(0), R.id.item_mychildren_name_text));

        ShadowActivity shadow = shadowOf(main);
        // Each getNextStartedActivity call removes one queued intent, so this empty loop stops
        // once the intents from start-up are gone.
        while (shadow.getNextStartedActivity() != null) {
        }
        children.getChildAt(0).performClick();
        Intent edit = started(main, MChildInfoOfAddActivity.class);
        assertEquals("update_child", edit.getStringExtra("operationType"));
        // Tapping the child opens the edit screen in update mode and passes the child bean itself,
        // whose user id here is 20001.
        assertEquals(20001L, ((GenearChild) edit.getSerializableExtra("genearChildBean")).getUserId());
        main.findViewById(R.id.my_children_add_btn).performClick();
        started(main, MAddChildActivity.class);
        main.findViewById(R.id.mine_collect_layout).performClick();
        // The collect entry opens the group list with chatType 3, while the notice tab's menu
        // opens the same screen with 2.
        assertEquals(3, started(main, GroupsListActivity.class).getIntExtra("chatType", 0));
        main.findViewById(R.id.mine_setting_layout).performClick();
        started(main, MMessageSettingActivity.class);
    }

    @Test
    public void loggedOutMineLeadsToLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_bar_mine_layout).performClick();
        idle();
        ShadowActivity shadow = shadowOf(main);
        while (shadow.getNextStartedActivity() != null) {
        }
        main.findViewById(R.id.mine_layout).performClick();
        started(main, LoginActivity.class);
        main.findViewById(R.id.mine_setting_layout).performClick();
        started(main, LoginActivity.class);
    }
}

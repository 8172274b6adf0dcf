package com.up360.newschool.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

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

    private Intent next(ShadowActivity shadow, Class<?> cls) {
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void mineTabShowsMeAndMyChildrenAndOpensItsEntries() throws Exception {
        loginAs("zhangwei");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_bar_mine_layout).performClick();
        idle();
        final LinearLayout children = main.findViewById(R.id.my_children_listview);
        waitFor("my children", () -> children.getChildCount() == 1);
        assertEquals("张伟", ((TextView) main.findViewById(R.id.mine_name_text)).getText().toString());
        assertEquals("13800000001", ((TextView) main.findViewById(R.id.mine_phone_number_text)).getText().toString());
        assertEquals("张小明", ((TextView) children.getChildAt(0).findViewById(R.id.item_mychildren_name_text)).getText().toString());

        ShadowActivity shadow = shadowOf(main);
        while (shadow.getNextStartedActivity() != null) {
        }
        children.getChildAt(0).performClick();
        Intent edit = next(shadow, MChildInfoOfAddActivity.class);
        assertEquals("update_child", edit.getStringExtra("operationType"));
        assertEquals(20001L, ((GenearChild) edit.getSerializableExtra("genearChildBean")).getUserId());
        main.findViewById(R.id.my_children_add_btn).performClick();
        next(shadow, MAddChildActivity.class);
        main.findViewById(R.id.mine_collect_layout).performClick();
        assertEquals(3, next(shadow, GroupsListActivity.class).getIntExtra("chatType", 0));
        main.findViewById(R.id.mine_setting_layout).performClick();
        next(shadow, MMessageSettingActivity.class);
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
        next(shadow, LoginActivity.class);
        main.findViewById(R.id.mine_setting_layout).performClick();
        next(shadow, LoginActivity.class);
    }
}

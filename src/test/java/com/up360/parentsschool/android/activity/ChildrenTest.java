/*
 * Robolectric tests of a parent's children screens: binding a child who has an account, adding one
 * without, and editing then removing one. Each test logs in and opens the Mine tab through
 * openMine. It then walks the screens by turning each started intent into a real activity with
 * open(), which also keeps that intent in request. Replies come back either through receiveResult
 * with request, or to the child info screen through controller.newIntent with the intent the
 * picker started. Results are checked on toasts, screen texts, the child rows on Mine after
 * backToMine, and the userInfo JSON that child() reads from prefs.
 */
package com.up360.parentsschool.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.up360.AppTestCase;
import com.up360.newschool.android.bean.GenearChild;
import com.up360.newschool.android.bean.UserInfoBeans;
import com.up360.newschool.android.view.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ChildrenTest extends AppTestCase {
    /**
     * Intent that started the most recently opened screen. receiveResult calls pass it back so the
     * reply matches the request that opened that screen.
     */
    private Intent request;

    /** 登录后打开“我的”，等用户信息和关系、年级、地区都取到 */
    private ActivityController<MainActivity> openMine(String account) throws Exception {
        loginAs(account);
        // final so the waitFor lambda can read it.
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_bar_mine_layout).performClick();
        idle();
        // Waits for one child row and for the relation, grade and province lists cached in prefs.
        // Each counts as loaded once it is no longer "".
        waitFor("mine and lists", () -> rows(main) == 1 && !"".equals(prefs.getStringValues("relationlist"))
                && !"".equals(prefs.getStringValues("grade_inf")) && !"".equals(prefs.getStringValues("province_info")));
        // Drains any activities the main screen started during setup, so later started() and
        // getNextStartedActivity() calls see only what the test triggers.
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
        }
        return main;
    }

    private int rows(ActivityController<MainActivity> main) {
        // Child rows are direct children of a LinearLayout, not adapter items, so the child count
        // is the row count.
        return ((LinearLayout) main.get().findViewById(R.id.my_children_listview)).getChildCount();
    }

    /** 回到“我的”，等孩子行数变成 count */
    private void backToMine(final ActivityController<MainActivity> main, final int count) {
        // A pause then resume makes Mine reload, and the wait covers the reload finishing.
        main.pause().resume();
        waitFor("children " + count, () -> rows(main) == count);
    }

    private <T extends Activity> T open(Activity from, Class<T> cls) {
        // Keeps the intent so a later receiveResult can name it as the request.
        request = started(from, cls);
        return Robolectric.buildActivity(cls, request).setup().get();
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void pick(Activity activity, int listId, int position) {
        ((ListView) activity.findViewById(listId)).performItemClick(null, position, position);
    }

    private GenearChild child(String name) {
        // Parses the user info JSON cached in prefs and returns the first child with that real
        // name, or null if none matches.
        for (GenearChild c : JSON.parseObject(prefs.getStringValues("userInfo"), UserInfoBeans.class).getChildren()) {
            if (c.getRealName().equals(name)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Depth-first search returning the first WheelView in the tree, or null if there is none.
     */
    private WheelView wheel(View view) {
        if (view instanceof WheelView) {
            return (WheelView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WheelView found = wheel(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void bindAChildThatHasAnAccount() throws Exception {
        ActivityController<MainActivity> main = openMine("wangfang");
        click(main.get(), R.id.my_children_add_btn);
        MAddChildActivity add = open(main.get(), MAddChildActivity.class);
        click(add, R.id.add_child_have_accout_btn);
        // Choosing "has an account" closes the add screen before the bind screen opens.
        assertTrue(add.isFinishing());
        final MBindingChildActivity bind = open(add, MBindingChildActivity.class);
        // The relation starts at the first choice, father, before any is picked.
        assertEquals("爸爸", text(bind, R.id.binding_child_relation_text));
        click(bind, R.id.binding_child_binding_btn);
        // With the account empty, the bind button only shows a toast asking for it.
        assertEquals("请输入孩子账号", ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.binding_child_username_edit)).setText("zhaoxh");
        click(bind, R.id.binding_child_binding_btn);
        // With the account filled but no password, the toast asks for the password.
        assertEquals("请输入孩子密码", ShadowToast.getTextOfLatestToast());
        // 密码错误：服务器的提示，页面不关
        ((EditText) bind.findViewById(R.id.binding_child_passwd_edit)).setText("123");
        click(bind, R.id.binding_child_binding_btn);
        // A wrong password shows the server's message, and the screen stays open.
        waitForToast("账号或密码错误");
        assertFalse(bind.isFinishing());

        click(bind, R.id.binding_child_relation_layout);
        MRelationListActivity relation = open(bind, MRelationListActivity.class);
        // Row 1 of the relation list is mother. The pick is returned as an activity result and fed
        // back to the bind screen.
        pick(relation, R.id.m_relation_listview, 1);
        shadowOf(bind).receiveResult(request, shadowOf(relation).getResultCode(), shadowOf(relation).getResultIntent());
        assertEquals("妈妈", text(bind, R.id.binding_child_relation_text));
        ((EditText) bind.findViewById(R.id.binding_child_passwd_edit)).setText("888888");
        click(bind, R.id.binding_child_binding_btn);
        // A successful bind finishes the screen asynchronously, hence the wait.
        waitFor("bound", () -> bind.isFinishing());
        backToMine(main, 2);
        // Picking row 1 is stored as relation code "2".
        assertEquals("2", child("赵小华").getRelation());
    }

    @Test
    public void addAChildWithoutAccount() throws Exception {
        ActivityController<MainActivity> main = openMine("lina");
        click(main.get(), R.id.my_children_add_btn);
        MAddChildActivity add = open(main.get(), MAddChildActivity.class);
        click(add, R.id.add_child_no_accout_btn);
        // The "no account" button opens the child info screen in add mode.
        request = shadowOf(add).getNextStartedActivity();
        assertEquals("add_child", request.getStringExtra("operationType"));
        // The controller is kept so replies can be delivered with newIntent.
        ActivityController<MChildInfoOfAddActivity> controller = Robolectric.buildActivity(MChildInfoOfAddActivity.class, request).setup();
        final MChildInfoOfAddActivity info = controller.get();

        click(info, R.id.child_info_add_btn);
        // Each press of add with a field left empty toasts the first one missing, in this order:
        // name, sex, grade, school, relation.
        assertEquals("请输入孩子姓名", ShadowToast.getTextOfLatestToast());
        click(info, R.id.child_info_name_layout);
        MNameActivity name = open(info, MNameActivity.class);
        ((EditText) name.findViewById(R.id.mine_name_edit)).setText("李小雨");
        click(name, R.id.mine_next_btn);
        // The name screen replies by starting an intent, which is handed to the info screen as a
        // new intent.
        controller.newIntent(shadowOf(name).getNextStartedActivity());
        assertEquals("李小雨", text(info, R.id.child_info_name_text));

        click(info, R.id.child_info_add_btn);
        assertEquals("请选择孩子性别", ShadowToast.getTextOfLatestToast());
        click(info, R.id.child_info_sex_layout);
        MSelectSexActivity sex = open(info, MSelectSexActivity.class);
        // Row 1 is female, stored as sex "2".
        pick(sex, R.id.select_sex_listview, 1);
        controller.newIntent(shadowOf(sex).getNextStartedActivity());
        assertEquals("女", text(info, R.id.child_info_sex_text));

        click(info, R.id.child_info_add_btn);
        assertEquals("请选择年级", ShadowToast.getTextOfLatestToast());
        // 年级 1..12：轮子往回拨一行是最后一项高三
        click(info, R.id.child_info_grade_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView wheelView = wheel(dialog.getWindow().getDecorView());
        // One wheel row is 40dp converted to pixels; at density 1.5 that is 60px. Dragging down by
        // one row from y=100 steps back one item, from the first grade to the last.
        float row = 40 * wheelView.getResources().getDisplayMetrics().density;
        wheelView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheelView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100 + row, 0));
        wheelView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100 + row, 0));
        confirmLatestDialog();
        assertEquals("高三", text(info, R.id.child_info_grade_text));

        click(info, R.id.child_info_add_btn);
        assertEquals("请填写学校名称", ShadowToast.getTextOfLatestToast());
        click(info, R.id.child_info_school_layout);
        MSelectSchoolActivity school = open(info, MSelectSchoolActivity.class);
        // Row 1 of the city list sets the area shown as city and district; its code is checked on
        // the saved child.
        pick(school, R.id.m_select_city_listview, 1);
        assertEquals("北京市 西城区", text(school, R.id.city_text));
        ((EditText) school.findViewById(R.id.school_name__text)).setText("实验小学");
        // The title bar's right button confirms the school and replies to the info screen.
        click(school, R.id.title_bar_right_btn);
        controller.newIntent(shadowOf(school).getNextStartedActivity());
        assertEquals("实验小学", text(info, R.id.child_info_school_text));

        click(info, R.id.child_info_add_btn);
        assertEquals("请选择与孩子关系", ShadowToast.getTextOfLatestToast());
        click(info, R.id.child_info_relation_layout);
        MRelationListActivity relation = open(info, MRelationListActivity.class);
        pick(relation, R.id.m_relation_listview, 1);
        controller.newIntent(shadowOf(relation).getNextStartedActivity());
        assertEquals("妈妈", text(info, R.id.child_info_relation_text));

        // 头像：拍照，相机的结果由测试给出
        click(info, R.id.child_info_head_img_layout);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.view_popup_listview)).performItemClick(null, 0, 0);
        MChangeHeadImgClipActivity clip = open(info, MChangeHeadImgClipActivity.class);
        // The clip screen starts an image-capture intent, and the test answers with an 8x8 bitmap
        // in the "data" extra.
        Intent camera = shadowOf(clip).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(clip).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // The clip screen's reply carries the picture to the info screen.
        controller.newIntent(shadowOf(clip).getNextStartedActivity());

        click(info, R.id.child_info_add_btn);
        // With every field set, add uploads the child and the screen finishes asynchronously.
        waitFor("added", () -> info.isFinishing());
        backToMine(main, 2);
        GenearChild added = child("李小雨");
        assertEquals("2", added.getSex());
        // The last wheel item is stored as grade "12".
        assertEquals("12", added.getGrade());
        assertEquals("110102", added.getAreaCode());
        assertEquals("实验小学", added.getSchoolName());
        assertEquals("2", added.getRelation());
        // The avatar is stored as the uploaded image's URL.
        assertTrue(added.getAvatar().startsWith("http://img.example/avatar/up"));
    }

    @Test
    public void editAndRemoveAChild() throws Exception {
        ActivityController<MainActivity> main = openMine("zhangwei");
        ((LinearLayout) main.get().findViewById(R.id.my_children_listview)).getChildAt(0).performClick();
        request = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<MChildInfoOfAddActivity> controller = Robolectric.buildActivity(MChildInfoOfAddActivity.class, request).setup();
        final MChildInfoOfAddActivity info = controller.get();
        assertEquals("张小明", text(info, R.id.child_info_name_text));
        assertEquals("男", text(info, R.id.child_info_sex_text));
        assertEquals("三年级", text(info, R.id.child_info_grade_text));
        assertEquals("爸爸", text(info, R.id.child_info_relation_text));
        // In edit mode the add button becomes a remove button.
        assertEquals("删除孩子", text(info, R.id.child_info_add_btn));
        // 年级编号有空缺（没有 2）：三年级仍在列表里
        prefs.putStringValues("grade_inf", "{\"1\":\"一年级\",\"3\":\"三年级\"}");
        // A second screen is built from the same request so it reads the gapped grade map.
        MChildInfoOfAddActivity gaps = Robolectric.buildActivity(MChildInfoOfAddActivity.class, request).setup().get();
        assertEquals("三年级", text(gaps, R.id.child_info_grade_text));

        // 每项改动立即发 /03/15，按服务器的回复重画
        click(info, R.id.child_info_name_layout);
        MNameActivity name = open(info, MNameActivity.class);
        // The name screen was opened with the child's user id.
        assertEquals("20001", request.getStringExtra("userId"));
        assertEquals("张小明", ((EditText) name.findViewById(R.id.mine_name_edit)).getText().toString());
        ((EditText) name.findViewById(R.id.mine_name_edit)).setText("张大明");
        click(name, R.id.mine_next_btn);
        // In edit mode the name comes back as an activity result, not as a new intent.
        shadowOf(info).receiveResult(request, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        // Each edit goes to the server first, so the text only changes after the reply.
        waitFor("renamed", () -> "张大明".equals(text(info, R.id.child_info_name_text)));
        main.pause().resume();
        // Mine shows the new name after it reloads.
        waitFor("mine renamed", () -> "张大明".equals(text(((LinearLayout) main.get().findViewById(R.id.my_children_listview)).getChildAt(0), R.id.item_mychildren_name_text)));

        click(info, R.id.child_info_sex_layout);
        MSelectSexActivity sex = open(info, MSelectSexActivity.class);
        pick(sex, R.id.select_sex_listview, 1);
        shadowOf(info).receiveResult(request, shadowOf(sex).getResultCode(), shadowOf(sex).getResultIntent());
        waitFor("sex", () -> "女".equals(text(info, R.id.child_info_sex_text)));

        click(info, R.id.child_info_school_layout);
        MSelectSchoolActivity school = open(info, MSelectSchoolActivity.class);
        // The school screen opens with the child's current city and district.
        assertEquals("北京市 东城区", text(school, R.id.city_text));
        ((EditText) school.findViewById(R.id.school_name__text)).setText("第二实验小学");
        click(school, R.id.title_bar_right_btn);
        // The school reply comes in as a new intent, even in edit mode.
        controller.newIntent(shadowOf(school).getNextStartedActivity());
        waitFor("school", () -> "第二实验小学".equals(text(info, R.id.child_info_school_text)));

        // 头像：相册选图，图片内容复制成本地文件
        click(info, R.id.child_info_head_img_layout);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.view_popup_listview)).performItemClick(null, 1, 1);
        MChangeHeadImgClipActivity clip = open(info, MChangeHeadImgClipActivity.class);
        // The clip screen was opened with the child's id as a long extra.
        assertEquals(20001L, request.getLongExtra("childId", 0));
        Intent gallery = shadowOf(clip).getNextStartedActivity();
        Uri uri = Uri.parse("content://media/external/images/media/7");
        byte[] image = {1, 2, 3, 4};
        // Registers the bytes behind the content URI so the clip screen can read the picked image.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        shadowOf(clip).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        Intent reply = shadowOf(clip).getNextStartedActivity();
        // The reply carries exactly one extra, the local file path.
        assertEquals(1, reply.getExtras().size());
        // The file at that path holds exactly the picked bytes.
        assertArrayEquals(image, Files.readAllBytes(Paths.get(reply.getStringExtra("path"))));

        click(info, R.id.child_info_add_btn);
        // The remove button deletes the child, and the screen finishes once the server replies.
        waitFor("removed", () -> info.isFinishing());
        // Mine ends with no child rows.
        backToMine(main, 0);
    }
}

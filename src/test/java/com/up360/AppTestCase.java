package com.up360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.android.pushservice.PushCloud;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatCloud;
import com.easemob.chat.EMChatManager;
import com.up360.newschool.android.application.MyApplication;
import com.up360.newschool.android.bean.ResponseResult;
import com.up360.newschool.android.bean.UserInfoBeans;
import com.up360.newschool.android.fragment.HomeToSchoolFragment;
import com.up360.newschool.android.fragment.MineFragment;
import com.up360.newschool.android.utils.Constants;
import com.up360.newschool.android.utils.JsonBuildUtils;
import com.up360.newschool.android.utils.LoginUtils;
import com.up360.newschool.android.utils.SharedPreferencesUtils;
import com.up360.newschool.android.utils.Utils;
import com.up360.parentsschool.android.activity.ChatGroupDetailsActivity;
import com.up360.parentsschool.android.activity.ContanctsListActivity;
import com.up360.parentsschool.android.activity.FriendsListActivity;
import com.up360.parentsschool.android.activity.GroupMemberListActivity;
import com.up360.parentsschool.android.activity.GroupsListActivity;
import com.up360.parentsschool.android.activity.MainActivity;
import com.up360.parentsschool.android.activity.R;
import com.up360.standin.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: a fresh stand-in server (seed data) reached through the JVM proxy
 * setting, fresh chat and push stand-ins, fresh database singletons; helpers that let the app's
 * background work finish and log a seeded user in. Seeded accounts: zhangwei, lina, wangfang
 * (parents), chenjing, liuqiang (teachers), all with password 123456.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;
    protected SharedPreferencesUtils prefs;

    @Before
    public void startStandIns() throws Exception {
        EMChatCloud.reset(); // before the server, which seeds the cloud's contacts and groups
        int port = AppServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        for (String holder : new String[]{"DBHelper.dbHelper", "MsgDbHelper.msgDbHelper", "FriendsDbHelper.friendsDbHelper"}) {
            Field field = Class.forName("com.up360.newschool.android.dbcache." + holder.split("\\.")[0])
                    .getDeclaredField(holder.split("\\.")[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        PushCloud.reset();
        Constants.USER_ID = 0;
        // a fresh process: the screens' static "changed" flags start false
        MainActivity.isConversationChange = false;
        GroupsListActivity.isChange = GroupMemberListActivity.isChange = ChatGroupDetailsActivity.isChange = false;
        ChatGroupDetailsActivity.isSignOut = FriendsListActivity.isChange = ContanctsListActivity.isChange = false;
        MineFragment.isUserInfoChange = HomeToSchoolFragment.isSendNotice = HomeToSchoolFragment.isSendGroupNotice = false;
        app = RuntimeEnvironment.getApplication();
        prefs = new SharedPreferencesUtils(app);
        prefs.putStringValues("imei", Utils.getIMEI(app));
    }

    @After
    public void stopStandIns() {
        AppServer.stop();
    }

    /** Runs the main looper until the condition holds; the app's HTTP and chat work post back to it. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next screen started from {@code from}, asserts it is {@code expected} and returns its intent. */
    protected Intent started(Activity from, Class<?> expected) {
        waitFor("a started screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Taps the confirm button of the latest CustomDialog. */
    protected static void confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confim_layout).performClick();
    }

    protected void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** POSTs a moJson form to the stand-in server the way the app does; returns the answer. */
    protected static String post(String url, String moJson) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(("moJson=" + URLEncoder.encode(moJson, "UTF-8")).getBytes("UTF-8"));
        out.close();
        assertEquals(200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        String answer = new String(in.readAllBytes(), "UTF-8");
        in.close();
        return answer;
    }

    /**
     * Logs a seeded user in on this device the way LoginUtils stores a login (the /00/1 answer, the
     * cached person info, USER_ID and the chat login), without the login screen.
     */
    protected UserInfoBeans loginAs(String account) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("account", account);
        params.put("password", "e10adc3949ba59abbe56e057f20f883e");
        params.put("imei", prefs.getStringValues("imei"));
        String url = "http://mobile.school-platform.example/00/1";
        ResponseResult<UserInfoBeans> result = JSON.parseObject(post(url, JsonBuildUtils.getConsMapJson(url, params, app)),
                new TypeReference<ResponseResult<UserInfoBeans>>() {
                });
        UserInfoBeans user = result.getData();
        prefs.putBooleanValues("isLogin", true);
        new LoginUtils(app, null).cachePersonInfo(user);
        prefs.putStringValues("userName", account);
        Constants.USER_ID = user.getUserId();
        final CountDownLatch latch = new CountDownLatch(1);
        EMChatManager.getInstance().login(user.getUserId() + "", user.getUserId() + "", new EMCallBack() {
            public void onSuccess() {
                latch.countDown();
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        latch.await(5, TimeUnit.SECONDS);
        MyApplication.getInstance().setUserName(user.getUserId() + "");
        return user;
    }
}

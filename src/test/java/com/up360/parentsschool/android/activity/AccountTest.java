/*
 * Robolectric tests of the account flows, driven through the real screens. Before each test a
 * ProxySelector is installed that records every requested URL path and sends each connection
 * through a local proxy on the port in the http.proxyPort system property. Tests can then count
 * requests by path, and one test can point the app at its own server. The previous selector is
 * restored after each test. Dialogs are matched by the text of their custom title view.
 */
package com.up360.parentsschool.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatCloud;
import com.sun.net.httpserver.HttpServer;
import com.up360.AppTestCase;
import com.up360.newschool.android.application.MyApplication;
import com.up360.newschool.android.bean.FriendsBean;
import com.up360.newschool.android.dbcache.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Log in, sync, update, registration entries, forced logout. */
public class AccountTest extends AppTestCase {
    /** Paths the app has requested, in order. */
    private final List<String> paths = new CopyOnWriteArrayList<String>();
    /**
     * Saved before the recording selector goes in and restored after each test, so the recording
     * selector does not outlive it.
     */
    private ProxySelector systemSelector;

    @Before
    public void recordPaths() {
        systemSelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) { // the port a test sets last
                // select can run on the app's network threads while the test thread reads paths,
                // which is why the list is copy-on-write. The path is recorded before any
                // connection is made, so failed requests are counted too.
                paths.add(uri.getPath());
                // The port is read on every call, so setting http.proxyPort mid-test redirects all
                // later requests, as the non-JSON answer test does.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1",
                        Integer.parseInt(System.getProperty("http.proxyPort")))));
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void restoreSelector() {
        ProxySelector.setDefault(systemSelector);
    }

    /**
     * Gives null when there is no dialog. The dialog must contain custom_title_text, so callers
     * that scan many dialogs filter on that view first.
     */
    private static String title(Dialog dialog) {
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.custom_title_text)).getText().toString();
    }

    /**
     * Both conditions are rechecked on the latest dialog at each poll, so a newer dialog with
     * another title keeps the wait going.
     */
    private void waitForDialog(String title) {
        waitFor("dialog " + title, () -> title.equals(title(ShadowDialog.getLatestDialog()))
                && ShadowDialog.getLatestDialog().isShowing());
    }

    private MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Counts exact path matches; for example, two requests to /05/8 give 2.
     */
    private int count(String path) {
        return Collections.frequency(paths, path);
    }

    private LoginActivity typeLogin(String account, String password) {
        return typeLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), account, password);
    }

    /**
     * Returns the activity so the caller can check what it started or toasted.
     */
    private static LoginActivity typeLogin(LoginActivity login, String account, String password) {
        ((TextView) login.findViewById(R.id.login_user_edit)).setText(account);
        ((TextView) login.findViewById(R.id.login_passwd_edit)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void loginStoresUserOpensMainAndBindsPush() {
        // A stored userName prefills the account field.
        prefs.putStringValues("userName", "zhangwei");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("zhangwei", text(login, R.id.login_user_edit));
        typeLogin(login, "zhangwei", "123456");
        started(login, MainActivity.class);
        assertTrue(login.isFinishing());
        assertTrue(prefs.getBooleanValues("isLogin", false));
        assertEquals("10001", prefs.getStringValues("userId"));
        assertEquals("G", prefs.getStringValues("userType"));
        assertEquals("张伟", prefs.getStringValues("realName"));
        assertEquals("13800000001", prefs.getStringValues("mobile"));
        assertEquals("http://img.example/avatar/u10001.png", prefs.getStringValues("avatar"));
        assertEquals("[\"2\",\"3\"]", prefs.getStringValues("ages10001"));
        // 推送绑定后登记设备，聊天登录
        waitFor("push register", () -> count("/001/01/1") == 1);
        // channel_id and user_id are stored from the push binding.
        assertFalse("".equals(prefs.getStringValues("channel_id")));
        assertFalse("".equals(prefs.getStringValues("user_id")));
        waitFor("chat login", () -> "10001".equals(MyApplication.getInstance().getUserName()));
    }

    @Test
    public void chatLoginFlagFollowsTheChatAnswer() throws Exception {
        synchronized (EMChatCloud.class) { // the chat cloud answers a second after the app logs in
            started(typeLogin("zhangwei", "123456"), MainActivity.class);
            Thread.sleep(1000);
        }
        // Checked only after the delayed chat answer: the per-user flag islogin10001 must then be
        // true.
        waitFor("chat login flag", () -> prefs.getBooleanValues("islogin10001", false));
    }

    @Test
    public void loginAnswerThatIsNotJsonIsToasted() throws Exception {
        // Port 0 lets the system pick a free port, and every request gets an HTML page with status
        // 200.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", ex -> {
            byte[] body = "<html>busy</html>".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        page.start();
        // Pointing the proxy port here sends the login request to this page. The finally block
        // stops the server even when an assertion fails.
        System.setProperty("http.proxyPort", String.valueOf(page.getAddress().getPort()));
        try {
            typeLogin("zhangwei", "123456");
            waitForToast("json解析出错。");
            assertFalse(prefs.getBooleanValues("isLogin", false));
        } finally {
            page.stop(0);
        }
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        typeLogin("", "123456");
        assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
        // A single space counts as no password.
        typeLogin("zhangwei", " ");
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt produced a request to /00/1.
        assertEquals(0, count("/00/1"));
        LoginActivity login = typeLogin("zhangwei", "654321");
        // The server rejects the wrong password: the toast shows, no screen starts and isLogin
        // stays false.
        waitForToast("用户名或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs.getBooleanValues("isLogin", false));
    }

    @Test
    public void mainSyncsParentData() throws Exception {
        loginAs("zhangwei");
        openMain();
        // The sync fills four preferences, the application's group list and two friends in the
        // database. Each arrives on its own, so all are awaited together.
        waitFor("sync", () -> !"".equals(prefs.getStringValues("grade_inf"))
                && !"".equals(prefs.getStringValues("relationlist")) && !"".equals(prefs.getStringValues("userInfo"))
                && !"".equals(prefs.getStringValues("province_info"))
                && !MyApplication.getInstance().groupBeansList.isEmpty()
                && DBHelper.getInstance(app).getAll(FriendsBean.class).size() == 2);
        assertTrue(paths.containsAll(List.of("/05/0", "/04/2", "/06/1", "/05/17", "/04/4", "/00/8", "/05/8")));
        // /03/13 is not requested for this parent account.
        assertFalse(paths.contains("/03/13"));
        // Each stored friend records the logged-in user's id 10001 in isFrom, plus a one-letter
        // header: L for one friend and C for the other.
        for (Object o : DBHelper.getInstance(app).getAll(FriendsBean.class)) {
            FriendsBean friend = (FriendsBean) o;
            assertEquals("10001", friend.getIsFrom());
            assertEquals("李娜".equals(friend.getRealName()) ? "L" : "C", friend.getHeader());
        }
    }

    @Test
    public void teacherSyncsStagesAndProvincesOnlyOnce() throws Exception {
        loginAs("chenjing");
        openMain();
        waitFor("sync", () -> !"".equals(prefs.getStringValues("school_stage"))
                && !"".equals(prefs.getStringValues("province_info")) && count("/05/8") == 1);
        openMain();
        waitFor("second sync", () -> count("/05/8") == 2);
        assertEquals(1, count("/00/8"));
        assertFalse(paths.contains("/04/4"));
    }

    @Test
    public void updateDownloadsAndHandsApkToInstaller() {
        // With external storage mounted the update can download, and the update dialog shows
        // without any login.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = openMain();
        waitForDialog("版本更新");
        Dialog dialog = ShadowDialog.getLatestDialog();
        confirmLatestDialog();
        assertFalse(dialog.isShowing());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Download progress appears as notification 0 with the update title.
        assertEquals("版本更新", shadowOf(nm).getNotification(0).tickerText);
        waitFor("installer", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file is 32 x 1024 = 32768 bytes, and notification 0 is removed once the
        // installer is started.
        assertEquals(32 * 1024, new File(install.getData().getPath()).length());
        assertNull(shadowOf(nm).getNotification(0));
    }

    @Test
    public void updateLaterClosesDialog() {
        openMain();
        waitForDialog("版本更新");
        // The cancel layout closes the dialog, and no notification is posted because nothing
        // downloads.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_cancle_layout).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void registrationAndPasswordEntries() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register_text).performClick();
        Intent choose = shadowOf(login).getNextStartedActivity();
        Activity role = Robolectric.buildActivity(ChooseRoleActivity.class, choose).setup().get();
        // The parent button registers with type G and the teacher button with T. Each intent is
        // built into RegisterActivity to check its title.
        for (int button : new int[]{R.id.btn_parent, R.id.btn_teacher}) {
            role.findViewById(button).performClick();
            Intent register = shadowOf(role).getNextStartedActivity();
            assertEquals(button == R.id.btn_parent ? "G" : "T", register.getStringExtra("type"));
            Activity screen = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
            assertEquals(button == R.id.btn_parent ? "家长注册" : "老师注册",
                    text(screen, R.id.title_bar_text));
        }
        login.findViewById(R.id.login_find_passwd_text).performClick();
        Intent find = started(login, GetAuthCodeActivity.class);
        Activity screen = Robolectric.buildActivity(GetAuthCodeActivity.class, find).setup().get();
        assertEquals("找回密码", text(screen, R.id.title_bar_text));
    }

    /** My account logs in on another device (another imei), as the server then sees it. */
    private void loginElsewhere(String account) throws Exception {
        String imei = prefs.getStringValues("imei");
        prefs.putStringValues("imei", "another-device");
        loginAs(account);
        // Restores this device's imei so later requests come from it, while the server's latest
        // login for the account stays on the other device.
        prefs.putStringValues("imei", imei);
    }

    @Test
    public void resultTwoForcesLogout() throws Exception {
        loginAs("zhangwei");
        loginElsewhere("zhangwei");
        // The new main screen learns from the server that the account is logged in elsewhere, and
        // it shows the logout dialog and toast and sets force_exit.
        MainActivity main = openMain();
        waitForDialog("账号下线");
        assertEquals("您的账号已在另外一台设备登录", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBooleanValues("force_exit", false));
        // This check fails if a loading dialog is still showing behind the logout dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing() && d.findViewById(R.id.dialog_loading_text) != null);
        }
        // Confirming clears the chat user, isLogin and userId, and starts MainActivity again.
        confirmLatestDialog();
        idle();
        assertNull(MyApplication.getInstance().getUserName());
        assertFalse(prefs.getBooleanValues("isLogin", true));
        assertEquals("", prefs.getStringValues("userId"));
        started(main, MainActivity.class);
    }

    @Test
    public void chatConflictForcesLogout() throws Exception {
        loginAs("zhangwei");
        // 一个已销毁的主页不再收到掉线
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // Only this activity is live. The count check below shows that the destroyed one raised no
        // second dialog.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View badge = main.findViewById(R.id.chat_message_remind_text);
        // A message from user 10002 lights the chat badge, so the test can see logout clear it.
        EMChatCloud.sendText("10002", null, "你好", null);
        waitFor("badge", () -> badge.getVisibility() == View.VISIBLE);
        // 聊天 SDK 在自己的线程上报告掉线
        Thread sdk = new Thread(EMChatCloud::conflict);
        sdk.start();
        // join ensures the conflict has been reported before the wait begins.
        sdk.join();
        waitForDialog("下线通知");
        idle();
        // Exactly one shown dialog carries this title, even though the conflict was reported off
        // the main thread.
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.custom_title_text) != null && "下线通知".equals(title(d))).count());
        confirmLatestDialog();
        idle();
        assertFalse(prefs.getBooleanValues("isLogin", true));
        assertNull(MyApplication.getInstance().getUserName());
        Intent back = started(main, MainActivity.class);
        // The restart intent goes to this same activity through newIntent, and that path hides the
        // badge.
        controller.pause().newIntent(back).resume();
        assertEquals(View.GONE, badge.getVisibility());
    }
}

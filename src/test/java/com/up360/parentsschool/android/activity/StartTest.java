/*
 * Drives the app's start-up screens under Robolectric and checks what each one shows or opens
 * next. The launch helper runs the splash screen through its delay and hands back the intent it
 * started, so the routing tests change saved boolean preferences between launches and read which
 * screen follows each time. Other tests build MainActivity directly and click tabs, send back-key
 * events or connectivity broadcasts, then inspect fragments, drawables, toasts and view
 * visibility. Steps within a test depend on the preferences and activities left by the steps
 * before them, so their order matters.
 */
package com.up360.parentsschool.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.up360.AppTestCase;
import com.up360.newschool.android.fragment.HomeToSchoolFragment;
import com.up360.newschool.android.fragment.MineFragment;
import com.up360.newschool.android.fragment.NewParentsSchoolFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Launch, welcome, main tabs, back twice, network hint. */
public class StartTest extends AppTestCase {

    /** Runs the splash for its 2 s and returns the screen it opens. */
    private Intent launch() {
        // setup() takes the splash through create, start and resume; its delayed work has not run
        // yet, which is why the looper is advanced next.
        Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Advancing the main looper clock by 2000 ms runs whatever the splash posted with a delay
        // up to that point; a longer delay would leave it unfinished and fail the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(index.isFinishing());
        // This takes the most recent start request off the shadow's queue; if nothing was started
        // it is null, and callers fail on getComponent().
        return shadowOf(index).getNextStartedActivity();
    }



    @Test
    public void launchRoutesBySavedState() {
        // With nothing saved yet, the first launch goes to the welcome page.
        assertEquals(WelcomeActivity.class.getName(), launch().getComponent().getClassName());
        prefs.putBooleanValues("firstLogin", false);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        // Both flags together route to login and show the toast, and the splash must also clear
        // isLogin.
        prefs.putBooleanValues("force_exit", true);
        prefs.putBooleanValues("isLogin", true);
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals("您的账号已在另外一台设备登录", ShadowToast.getTextOfLatestToast());
        // The default of true means a key that was never written fails here rather than passing.
        assertFalse(prefs.getBooleanValues("isLogin", true));
    }

    @Test
    public void welcomeLeadsToMainOnceOnly() {
        Intent welcome = launch();
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        activity.findViewById(R.id.welcome_page_button).performClick();
        assertTrue(activity.isFinishing());
        Intent next = started(activity, MainActivity.class);
        // MainActivity is built from the exact intent the welcome page sent.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        // A fresh launch now skips the welcome page, so the click or MainActivity's start must
        // have stored that the first run is over.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void tabsSwitchFragmentAndMarking() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The chat reminder badge starts hidden on a fresh main screen.
        assertEquals(View.GONE, main.findViewById(R.id.chat_message_remind_text).getVisibility());
        assertShown(main, NewParentsSchoolFragment.class);
        main.findViewById(R.id.tab_bar_home_to_school_layout).performClick();
        idle();
        assertShown(main, HomeToSchoolFragment.class);
        assertMarked(main, R.id.tab_bar_home_to_school_img, R.drawable.tab_bar_hometoschool_press,
                R.id.tab_bar_home_to_school_text);
        // Passing 0 skips the text colour check, so for a tab that is not selected only its icon
        // is checked.
        assertMarked(main, R.id.tab_bar_parents_school_img, R.drawable.tab_bar_parentschool_noraml, 0);
        main.findViewById(R.id.tab_bar_mine_layout).performClick();
        idle();
        assertShown(main, MineFragment.class);
        assertMarked(main, R.id.tab_bar_mine_img, R.drawable.tab_bar_mine_press, R.id.tab_bar_mine_text);
        assertMarked(main, R.id.tab_bar_home_to_school_img, R.drawable.tab_bar_hometoschool_noraml, 0);
        main.findViewById(R.id.tab_bar_parents_school_layout).performClick();
        idle();
        assertShown(main, NewParentsSchoolFragment.class);
        assertMarked(main, R.id.tab_bar_parents_school_img, R.drawable.tab_bar_parentschool_press,
                R.id.tab_bar_parents_school_text);
    }

    private static void assertShown(MainActivity main, Class<?> shown) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Each fragment the manager holds must be visible exactly when it is of the expected
            // class; the simple class name labels a failure, and an empty manager passes.
            assertEquals(f.getClass().getSimpleName(), f.getClass() == shown, !f.isHidden());
        }
    }

    private static void assertMarked(MainActivity main, int image, int icon, int pressedText) {
        ImageView view = main.findViewById(image);
        // The shadow reports which drawable resource the background was inflated from, so this
        // compares resource ids, not bitmaps.
        assertEquals(icon, shadowOf(view.getBackground()).getCreatedFromResId());
        if (pressedText != 0) {
            assertEquals(main.getResources().getColor(R.color.tab_text_press_color),
                    ((TextView) main.findViewById(pressedText)).getCurrentTextColor());
        }
    }

    @Test
    public void backTwiceClosesEveryScreen() throws Exception {
        // A second, unrelated activity is kept alive to show that the final back press closes
        // every screen, not just the main one.
        Activity other = Robolectric.buildActivity(ChooseRoleActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // 超过 2 秒的第二次只再提示
        Thread.sleep(2100);
        // Clearing the first toast makes the check below prove that the late press raised a toast
        // of its own; the sleep above uses real time.
        ShadowToast.reset();
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        idle();
        // A lone press after the window has passed must not close anything.
        assertFalse(main.isFinishing() || other.isFinishing());
        // This press comes within the window of the one before it, so main and the other activity
        // must both finish.
        main.dispatchKeyEvent(back);
        idle();
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void networkHintFollowsConnectivity() throws Exception {
        loginAs("zhangwei");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_bar_home_to_school_layout).performClick();
        idle();
        View hint = main.findViewById(R.id.recommend_layout);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be restored after the offline step.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network stands for no connection; the broadcast then makes the app
        // recheck.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.VISIBLE, hint.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.GONE, hint.getVisibility());
        // 切到后台再回来几次：一次网络变化仍只报一次
        controller.pause().resume().pause().resume();
        // A one-element array gives the anonymous receiver a counter it can change.
        final int[] reports = {0};
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                reports[0]++;
            }
        }, new IntentFilter("com.up360.parentsschool.android.broadcast.networkstate"));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // Exactly one relay proves the pause and resume cycles did not leave several network
        // receivers registered.
        assertEquals(1, reports[0]);
    }
}

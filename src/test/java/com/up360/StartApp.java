package com.up360;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.up360.parentsschool.android.activity.LoginActivity;
import com.up360.parentsschool.android.activity.MainActivity;
import com.up360.parentsschool.android.activity.R;
import com.up360.parentsschool.android.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The host's part of the start command (README): the stand-in server runs on this machine, the
 * manifest's launcher activity starts under Robolectric, and every screen it reaches is printed.
 * A user's taps are scripted only where a screen waits for one: the welcome page's button and,
 * with -Daccount=... -Dpassword=..., the login from the Home-to-School tab.
 */
public class StartApp extends AppTestCase {
    /**
     * Null unless -Daccount is given; while set, MainActivity and LoginActivity get scripted taps,
     * and it is cleared once the login form is submitted.
     */
    private String account = System.getProperty("account");

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server on 127.0.0.1:" + System.getProperty("http.proxyPort"));
        Activity screen = show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Twelve steps bound the run, so screens that keep starting other screens cannot loop
        // forever.
        for (int step = 0; step < 12; step++) {
            Intent next = nextScreen();
            // The run ends when a wait brings no new screen and the current screen has nothing to
            // tap.
            if (next == null && !tap(screen)) {
                break;
            }
            // After a tap, the loop waits again for the screen the tap starts; if none comes, the
            // current screen is kept for the next step.
            if (next == null) {
                next = nextScreen();
            }
            if (next != null) {
                screen = show(next);
            }
        }
        System.out.println("logged in: " + prefs.getBooleanValues("isLogin", false)
                + " " + prefs.getStringValues("realName"));
    }

    private Activity show(Intent intent) throws Exception {
        // The intent's component names the activity class; the activity is built with that same
        // intent so its extras reach the screen.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start, resume and visible, so the first layout and the work queued
        // at start exist before printing.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Screens without a title bar print only their class name.
        TextView title = activity.findViewById(R.id.title_bar_text);
        System.out.println("screen: " + type.getSimpleName() + (title != null ? " 「" + title.getText() + "」" : ""));
        return activity;
    }

    /** Lets timers, server answers and chat callbacks run for up to 8 s; returns the screen started. */
    private Intent nextScreen() throws InterruptedException {
        // The last toast is remembered so that only a new one is printed.
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        // Each of the 80 rounds advances looper time by 100 ms and then sleeps 100 ms of real
        // time, so background threads can post back.
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (ShadowToast.getTextOfLatestToast() != toast) {
                toast = ShadowToast.getTextOfLatestToast();
                System.out.println("toast: " + toast);
            }
            // Starts are read from the application's shadow, which records starts from any
            // activity, not only the current screen.
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents without a component are skipped, because show needs a class name to build
            // the activity.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private boolean tap(Activity screen) {
        // On the main screen with an account set, the Home-to-School tab is opened first, and idle
        // lets the tab switch run before the login button is pressed.
        if (screen instanceof MainActivity && account != null) {
            screen.findViewById(R.id.tab_bar_home_to_school_layout).performClick();
            idle();
            // performClick returns true only when a click listener ran, which tells start whether
            // a tap happened.
            return screen.findViewById(R.id.go_login_btn).performClick();
        }
        if (screen instanceof LoginActivity && account != null) {
            ((EditText) screen.findViewById(R.id.login_user_edit)).setText(account);
            ((EditText) screen.findViewById(R.id.login_passwd_edit)).setText(System.getProperty("password", ""));
            // Cleared before the click, so later visits to MainActivity or LoginActivity get no
            // scripted taps.
            account = null;
            return screen.findViewById(R.id.login_btn).performClick();
        }
        // Among the other screens, only WelcomeActivity gets a tap: its first visible button.
        Button button = firstButton(screen.getWindow().getDecorView());
        return screen instanceof WelcomeActivity && button != null && button.performClick();
    }

    private Button firstButton(View view) {
        // Searches the view tree depth-first; isShown skips buttons that are hidden themselves or
        // sit under a hidden parent.
        if (view instanceof Button && view.isShown()) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = firstButton(((ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}

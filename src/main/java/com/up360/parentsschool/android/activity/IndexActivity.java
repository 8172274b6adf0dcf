/*
 * Splash screen that waits two seconds and then picks the next screen from flags saved in shared
 * preferences. onCreate reads the forced-exit and first-login flags, stores the device IMEI, sets
 * up a log folder with a process-wide crash handler, and starts Umeng analytics. It then posts a
 * delayed task on the inherited handler. A forced exit leads to login, a first run leads to the
 * welcome screen, and any other case opens the main screen. onDestroy clears the pending task, and
 * onStart/onStop report the activity's visibility to the Baidu push SDK.
 */
package com.up360.parentsschool.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.baidu.android.pushservice.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.up360.newschool.android.utils.ActivityIntentUtils;
import com.up360.newschool.android.utils.Constants;
import com.up360.newschool.android.utils.CustomExceptionHandler;
import com.up360.newschool.android.utils.FileUtil;
import com.up360.newschool.android.utils.ToastUtil;
import com.up360.newschool.android.utils.Utils;

/**
 * @description 启动页
 */
@SuppressLint("NewApi")
public class IndexActivity extends BaseActivity {
    private ActivityIntentUtils activityIntentUtils;

    /**
     * Both flags are copied from preferences once in onCreate, so the delayed task acts on the
     * values as they were at launch.
     */
    private boolean forceExitState = false;
    private boolean IS_FIRST_LOGIN = true;

    /**
     * 程序入口，引导页面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        activityIntentUtils = new ActivityIntentUtils(context);
        forceExitState = sharedPreferencesUtils.getBooleanValues("force_exit", false);
        IS_FIRST_LOGIN = sharedPreferencesUtils.getBooleanValues("firstLogin", true);
        // The IMEI is stored on every launch, so any later reader of "imei" sees the current
        // device's value.
        sharedPreferencesUtils.putStringValues("imei", Utils.getIMEI(IndexActivity.this));

        String logPath = Constants.APP_SDCARD_PATH + "log/";
        FileUtil.createDir(logPath);
        // Uncaught exceptions on any thread now go to CustomExceptionHandler, which is given the
        // log folder created just above, so that folder must exist before this call.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(IndexActivity.this, logPath, null));
        umengInit();

        // The 2000 ms delay is how long the splash shows. The three branches are checked in order,
        // so a forced exit wins even on a first run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (forceExitState) {
                    ToastUtil.showToast(context, "您的账号已在另外一台设备登录");
                    // The login state is cleared before going to LoginActivity, so the next launch
                    // after a forced exit is not treated as logged in.
                    sharedPreferencesUtils.putBooleanValues("isLogin", false);
                    activityIntentUtils.turnToNextActivity(LoginActivity.class);
                } else if (IS_FIRST_LOGIN) {
                    activityIntentUtils.turnToNextActivity(WelcomeActivity.class);
                } else {
                    activityIntentUtils.turnToNextActivity(MainActivity.class);
                }
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on this handler, so leaving the
        // splash early cancels the delayed redirect instead of opening a screen after this one is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }

    //推送开始
    @Override
    public void onStart() {
        super.onStart();
        PushManager.activityStarted(this);
    }

    //推送结束
    @Override
    public void onStop() {
        super.onStop();
        PushManager.activityStoped(this);
    }

    /*
    * 友盟
    * */
    public void umengInit() {
        MobclickAgent.setDebugMode( true );
        // Automatic per-activity duration tracking is turned off in Umeng.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig( this );
    }


    /*
    * 实现抽象方法
    * */
    @Override
    protected void loadViewLayout() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        System.out.println("context.getResources().getDisplayMetrics().density------>" + context.getResources().getDisplayMetrics().density);
        System.out.println("(int) (pxValue / scale + 0.5f------>" + (int) (pxValue / scale + 0.5f));
        // Adding 0.5 before the int cast rounds to the nearest dp. With density 2.0 and 45 px,
        // 45/2.0 = 22.5, and 22.5 + 0.5 = 23.0 gives 23.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        System.out.println("context.getResources().getDisplayMetrics().scaledDensity------>" + context.getResources().getDisplayMetrics().scaledDensity);
        System.out.println("(int) (pxValue / fontScale + 0.5f------>" + (int) (pxValue / fontScale + 0.5f));
        // Same rounding as px2dip but uses scaledDensity, which includes the user's font size
        // setting. With scaledDensity 3.0 and 40 px, 13.33 + 0.5 truncates to 13.
        return (int) (pxValue / fontScale + 0.5f);
    }
}

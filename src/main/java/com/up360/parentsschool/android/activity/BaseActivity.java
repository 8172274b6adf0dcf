/*
 * Base for the app's screens: onCreate builds shared helpers (inflater, image loader, preferences,
 * database helper, handler), reads screen size and density and loads the cached user id. onResume
 * then registers a connectivity receiver and an exit receiver, and onDestroy unregisters both.
 * Subclasses fill in three abstract steps that init() runs in order, and use the title-bar
 * helpers, which look views up in R.id.title_bar_layout on each call. The cache helpers read and
 * write JSON lists in shared preferences under keys suffixed with Constants.USER_ID, so they
 * follow whichever user resetUserState or login last set.
 */
package com.up360.parentsschool.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;
import com.up360.newschool.android.application.MyApplication;
import com.up360.newschool.android.bean.AgeBean;
import com.up360.newschool.android.bean.GroupBean;
import com.up360.newschool.android.bean.UserInfoBeans;
import com.up360.newschool.android.broadcast.NetWorkStateBroadcast;
import com.up360.newschool.android.dbcache.DBHelper;
import com.up360.newschool.android.utils.ActivityIntentUtils;
import com.up360.newschool.android.utils.Constants;
import com.up360.newschool.android.utils.SharedPreferencesUtils;
import com.up360.newschool.android.utils.TimeUtils;
import com.up360.newschool.android.utils.Utils;
import com.up360.newschool.android.view.CustomDialog;
import com.up360.newschool.android.view.LoadExceptionView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"SimpleDateFormat", "UseSparseArrays"})
public abstract class BaseActivity extends FragmentActivity implements Handler.Callback {
    public Context context;
    public LayoutInflater inflater;
    public BitmapUtils bitmapUtils;
    public Handler handler;
    public ArrayList<AgeBean> ageBeans;
    public ActivityIntentUtils activityIntentUtils;
    public SharedPreferencesUtils sharedPreferencesUtils;
    public ImageView tabRightView;
    private ImageView tabRightViewLeft;
    public TextView tabTitleTextView, tabRightButton;
    // Filled in by subclasses and run only through init(), which onCreate does not call, so each
    // subclass must call init() itself once its content view is set.
    protected abstract void loadViewLayout();
    protected abstract void setListener();
    protected abstract void initData();
    public String userId;
    public String smsBody = "";
    public DBHelper dbHelper;
    private NetWorkStateBroadcast netWorkStateBroadcast;


    public TimeUtils timeUtils;
    public LoadExceptionView loadExceptionView;
    public ExitFinishActivityBoradcast finishActivityBoradcast;
    public InputMethodManager inputMethodManager;
    public PopupWindow popupWindow;
    public int widthScreen;
    public int heightScreen;
    public float density;// 屏幕密度（0.75 / 1.0 / 1.5）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        inflater = LayoutInflater.from(context);
        // The handler is built on the main looper with this activity as callback, so it must not
        // be used to post work after the activity is destroyed.
        handler = new Handler(this);
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_default);  //这部分代码时加载错误的bitmap
        activityIntentUtils = new ActivityIntentUtils(context);
        sharedPreferencesUtils = new SharedPreferencesUtils(context);
        // The invitation text embeds the cached realName at creation time, so a name changed later
        // is not reflected until the activity is recreated.
        smsBody = "您的好友" + sharedPreferencesUtils.getStringValues("realName")
            + "邀请您加入“家长学堂”，可免费阅读教育专家的观点和最新的政策，家教圈还能分享交流。快速安装点这里："
            + "http://app.example/download" + "。下载会产生上网流量，请尽量在WIFI环境下载。";
        timeUtils = new TimeUtils();
        loadExceptionView = new LoadExceptionView(this);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        dbHelper = DBHelper.getInstance(this);

        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        // Display.getWidth/getHeight return pixels for the default display at creation; they are
        // not refreshed on rotation.
        widthScreen = display.getWidth();
        heightScreen = display.getHeight();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;

        // Read once here; resetUserState clears the stored value but leaves this field as it was.
        userId = sharedPreferencesUtils.getStringValues("userId");
    }

    protected void init() {
        // Views must exist before setListener attaches handlers to them, and initData runs last so
        // loaded data can be shown in ready views.
        loadViewLayout();
        setListener();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both calls are paired with onPause (MobclickAgent) so session tracking sees each screen
        // as visible only between resume and pause.
        EMChatManager.getInstance().activityResumed();
        MobclickAgent.onResume(this);

        // IndexActivity gets no connectivity receiver; every other activity creates and registers
        // one on its first resume. Both stay registered until onDestroy, so a screen in the
        // background still closes on the exit broadcast.
        if (context.getClass() != IndexActivity.class && netWorkStateBroadcast == null) {
            netWorkStateBroadcast = new NetWorkStateBroadcast();
            Utils.registeBroadcast(context, netWorkStateBroadcast, ConnectivityManager.CONNECTIVITY_ACTION);
        }

        //注册账号在其它设备上登录Broadcast
        if (finishActivityBoradcast == null) {
            finishActivityBoradcast = new ExitFinishActivityBoradcast();
            Utils.registeBroadcast(context, finishActivityBoradcast,
                    "com.up360.parentsschool.android.broadcast.exitfinishactivity");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void setTitleText(int textId) {
        // Each title-bar helper looks the bar up afresh, so the layout set by the subclass must
        // contain title_bar_layout or this throws a NullPointerException.
        View titleBar = findViewById(R.id.title_bar_layout);
        tabTitleTextView = (TextView) titleBar.findViewById(R.id.title_bar_text);
        tabTitleTextView.setText(textId);
    }

    public void setTitleText(String text) {
        View titleBar = findViewById(R.id.title_bar_layout);
        tabTitleTextView = (TextView) titleBar.findViewById(R.id.title_bar_text);
        tabTitleTextView.setText(text);
    }

    public void showRightBtn(int textId) {
        View titleBar = findViewById(R.id.title_bar_layout);
        tabRightButton = (TextView) titleBar.findViewById(R.id.title_bar_right_btn);
        tabRightButton.setVisibility(View.VISIBLE);
        tabRightButton.setText(textId);
        // The colour is forced to white on every call, overriding any colour set in the layout.
        tabRightButton.setTextColor(Color.WHITE);
    }

    public void showRightBtn(String text) {
        View titleBar = findViewById(R.id.title_bar_layout);
        tabRightButton = (TextView) titleBar.findViewById(R.id.title_bar_right_btn);
        tabRightButton.setVisibility(View.VISIBLE);
        tabRightButton.setText(text);
        tabRightButton.setTextColor(Color.WHITE);
    }

    public void showLeftBtn(boolean backIconVisible, int textId) {
        View titleBar = findViewById(R.id.title_bar_layout);
        Button tabLeftButton = (Button) titleBar.findViewById(R.id.title_bar_back_btn);
        if (!backIconVisible) {
            // Passing all nulls removes the back arrow entirely; passing true leaves whatever
            // drawable the layout already set.
            tabLeftButton.setCompoundDrawables(null, null, null, null);
        }
        tabLeftButton.setText(textId);
    }

    public int getStatusBarHeight() {
        Rect frame = new Rect();
        // The top of the visible display frame is the height taken by the status bar when it is
        // shown; before the window is laid out the frame may not yet reflect it.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    // Intended as an android:onClick target from layout XML, hence the unused View parameter.
    public void backBtnOnclick(View view) {
        finish();
    }


    public void showExitDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle("账号下线");
        builder.setMessage("您的账号已在另外一台设备登录");
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismiss comes before finish so the dialog window is not left attached to a
                // finishing activity.
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    public void resetUserState() {
        // Clears both the stored login and the in-memory Constants.USER_ID; afterwards the cache
        // keys built from USER_ID become, for example, "ages0" and "groupsList0".
        sharedPreferencesUtils.putBooleanValues("isLogin", false);
        sharedPreferencesUtils.putStringValues("userId", "");
        Constants.USER_ID = 0L;
    }



    // Registered in onResume and only removed in onDestroy, so every live activity in the back
    // stack receives the same exit broadcast and reacts together.
    public class ExitFinishActivityBoradcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.up360.parentsschool.android.broadcast.exitfinishactivity")) {
                String operate = intent.getStringExtra("operate");
                // Only an "operate" extra of exactly "finish" closes the screen; any other value,
                // or none, logs the user out locally while this screen stays open.
                if (operate != null && operate.equals("finish")) {
                    finish();
                } else {
                    resetUserState();
                }
            }
        }
    }

    public TextView getTabTitleTextView() {
        return tabTitleTextView;
    }

    public void setTabTitleTextView(TextView tabTitleTextView) {
        this.tabTitleTextView = tabTitleTextView;
    }

    protected void onDestroy() {

        // Each unregister is wrapped separately because unregisterReceiver throws for a receiver
        // that was never registered, such as the connectivity receiver on IndexActivity or either
        // receiver if onResume never ran; one failure must not skip the other.
        super.onDestroy();
        try {
            unregisterReceiver(finishActivityBoradcast);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(netWorkStateBroadcast);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Getting the button also makes it visible, so calling this just to read the view changes the
    // title bar.
    public TextView getTabRightButton() {
        View titleBar = findViewById(R.id.title_bar_layout);
        tabRightButton = (TextView) titleBar.findViewById(R.id.title_bar_right_btn);
        tabRightButton.setVisibility(View.VISIBLE);
        return tabRightButton;
    }

    public ImageView getTabRightView() {
        View titleBar = findViewById(R.id.title_bar_layout);
        tabRightView = (ImageView) titleBar.findViewById(R.id.title_bar_right_view);
        tabRightView.setVisibility(View.VISIBLE);
        return tabRightView;
    }

    public ImageView getTabRightLeftView() {
        View titleBar = findViewById(R.id.title_bar_layout);
        tabRightViewLeft = (ImageView) titleBar.findViewById(R.id.title_bar_right_view_left);
        tabRightViewLeft.setVisibility(View.VISIBLE);
        return tabRightViewLeft;
    }

    /**
     * 获取缓存中的用户信息
     */
    public UserInfoBeans getCacheInfo() {
        UserInfoBeans user = new UserInfoBeans();
        // Long.parseLong requires a numeric stored userId; after resetUserState stores "" this
        // throws NumberFormatException.
        user.setUserId(Long.parseLong(sharedPreferencesUtils.getStringValues("userId")));
        user.setUserType(sharedPreferencesUtils.getStringValues("userType"));
        user.setRealName(sharedPreferencesUtils.getStringValues("realName"));
        user.setMobile(sharedPreferencesUtils.getStringValues("mobile"));
        user.setAvatar(sharedPreferencesUtils.getStringValues("avatar"));
        return user;
    }

    /**
     * 获取缓存的我所关注的Id，没有缓存时返回全部
     */
    public List<String> getMySubIds() {
        List<String> myAttentIds = new ArrayList<String>();
        String key = "ages" + Constants.USER_ID;
        // "def" is the default returned when nothing is stored, letting absence be told apart from
        // a stored empty string.
        String cacheAges = sharedPreferencesUtils.getStringValues(key, "def");
        // A missing value or the literal "null" yields the full default list; a stored "" yields
        // an empty list; otherwise the JSON array is decoded, e.g. "[\"2\",\"4\"]" gives ["2",
        // "4"].
        if (cacheAges.equals("def") || cacheAges.equals("null")) {
            myAttentIds = getSubList();
        } else {
            if (!"".equals(cacheAges)) {
                myAttentIds = JSON.parseObject(cacheAges, new TypeReference<List<String>>() {
                });
            }
        }
        return myAttentIds;
    }

    // Returns a new mutable list of the ids "1" to "5" on each call, so callers may change it
    // without affecting later calls.
    public List<String> getSubList() {
        List<String> mAttentIds = new ArrayList<String>();
        mAttentIds.add("1");
        mAttentIds.add("2");
        mAttentIds.add("3");
        mAttentIds.add("4");
        mAttentIds.add("5");
        return mAttentIds;
    }

    /**
     * 获取缓存的我所在的班级列表
     */
    public List<GroupBean> getGroupList() {
        MyApplication myApplication = (MyApplication) getApplication();
        List<GroupBean> groupsCache;
        // When the application object is present its in-memory list is returned directly (it may
        // be null and is shared, not copied); the preference cache below is read only otherwise.
        if (myApplication != null) {
            groupsCache = myApplication.groupBeansList;
        } else {
            groupsCache = new ArrayList<GroupBean>();
            String groupsStr = sharedPreferencesUtils.getStringValues("groupsList" + Constants.USER_ID);
            if (!"".equals(groupsStr)) {
                try {
                    // A parse failure is swallowed and leaves groupsCache as the empty list
                    // created above, so callers get an empty list rather than an exception.
                    groupsCache = JSON.parseObject(groupsStr,
                            new TypeReference<List<GroupBean>>() {
                            });
                } catch (Exception e) {

                }
            }
        }
        return groupsCache;
    }

    /**
     * 保存班级列表
     */
    public void saveGroupList(List<GroupBean> groupsList) {
        // Stores under the current Constants.USER_ID, so saving before the id is set writes under
        // "groupsList0"; this cache is not pushed into MyApplication.groupBeansList.
        sharedPreferencesUtils.putStringValues("groupsList" + Constants.USER_ID, JSON.toJSONString(groupsList));
    }
}

/*
 * Hosts a two-tab home screen that swaps a notice list and a chat list as child fragments inside
 * one container, and adds a title-bar popup menu of shortcuts. When the view is built, the login
 * flag in shared preferences decides whether the tabs and menu appear or a go-to-login panel shows
 * instead. onClick checks that flag again on each tap. onAttach must run before onCreateView,
 * because loadViewLayout and every handler reach the host through the mainActivity field. On each
 * resume the children are refreshed, the chat badge is set from the host's unread count, and
 * static flags can force a particular tab.
 */
package com.up360.newschool.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.adapter.PopupListviewAdapter;
import com.up360.newschool.android.bean.ClassBean;
import com.up360.newschool.android.bean.PopupBean;
import com.up360.newschool.android.bean.UserInfoBeans;
import com.up360.newschool.android.dbcache.NoticeDBHelper;
import com.up360.newschool.android.utils.ToastUtil;
import com.up360.newschool.android.utils.UrlPath;
import com.up360.newschool.android.view.CustomPopup;
import com.up360.parentsschool.android.activity.ContanctsListActivity;
import com.up360.parentsschool.android.activity.FriendsListActivity;
import com.up360.parentsschool.android.activity.GNewNoticeActivity;
import com.up360.parentsschool.android.activity.GroupsListActivity;
import com.up360.parentsschool.android.activity.LoginActivity;
import com.up360.parentsschool.android.activity.MainActivity;
import com.up360.parentsschool.android.activity.R;
import com.up360.parentsschool.android.activity.SendNoticeChooseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供了消息标签提醒,公告标签提醒的Fragment
 */
public class HomeToSchoolFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tab codes accepted by switchContent; any other value hides both children and shows none.
     */
    private final int HOME_TO_SCHOOL_CHAT = 1;
    private final int HOME_TO_SCHOOL_NOTICE = 2;
    /**
     * These static flags are read in onResume. isSendNotice is not cleared in this class, so while
     * it is true every resume reselects the notice tab. isSendGroupNotice is reset after it
     * switches to chat once.
     */
    public static boolean isSendNotice = false;
    public static boolean isSendGroupNotice = false;

    @ViewInject(R.id.home_to_school_message_text)
    private TextView tabMessageTextView;
    @ViewInject(R.id.home_to_school_notice_text)
    private TextView tabNoticeView;
    @ViewInject(R.id.home_to_school_message_remind_text)
    public TextView messageRmindTextView;
    @ViewInject(R.id.home_to_school_notice_remind_text)
    public TextView noticeRemindTextView;
    @ViewInject(R.id.home_to_school_content_layout)
    private RelativeLayout contentLayout;
    @ViewInject(R.id.home_to_school_go_login_layout)
    private RelativeLayout goLoginLayout;
    @ViewInject(R.id.go_login_btn)
    private Button goLoginBtn;
    @ViewInject(R.id.recommend_layout)
    public LinearLayout netWorkStateHintLayout;
    @ViewInject(R.id.title_bar_layout)
    private RelativeLayout titleBarLayout;
    @ViewInject(R.id.title_bar_right_btn)
    private ImageView titleRightBtn;
    @ViewInject(R.id.title_bar_left_btn)
    private ImageView titleLeftBtn;
    /**
     * Set in onAttach; null until then.
     */
    private MainActivity mainActivity;
    /**
     * Both children are created lazily by switchContent and then reused; null means that tab has
     * never been opened.
     */
    public HomeToSchoolMessageFragement homeToSchoolMessageFragement;
    public HomeToSchoolNoticeTabFragment homeToSchoolNoticeTabFragment;
    private NoticeDBHelper noticeDBHelper;
    private CustomPopup customPopup;
    private View titleRightPopup;
    private ListView popupListView;
    private PopupListviewAdapter adapter;
    private ArrayList<PopupBean> popupDataList;
    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection must come before loadViewLayout and setListener, because the @ViewInject
        // fields stay null until ViewUtils.inject fills them from contentView.
        contentView = inflater.inflate(R.layout.new_fragment_home_to_school, container, false);
        ViewUtils.inject(this, contentView);
        loadViewLayout();
        setListener();
        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a MainActivity, and every later
        // method depends on it.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the popup and, when logged in, fills it with three entries whose order must match the
     * positions handled in onItemClick: 0 send notice, 1 group chat, 2 add friend.
     */
    @Override
    protected void loadViewLayout() {
        noticeDBHelper = NoticeDBHelper.install(mainActivity);
        customPopup = new CustomPopup(mainActivity);
        LayoutInflater inflater = LayoutInflater.from(mainActivity);
        popupDataList = new ArrayList<PopupBean>();
        adapter = new PopupListviewAdapter(mainActivity);
        titleRightPopup = inflater.inflate(R.layout.view_popup_pts_menu, null);
        popupListView = (ListView) titleRightPopup.findViewById(R.id.hts_popup_listview);
        customPopup.install(titleRightPopup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The flag is read only when the view is created, so logging in afterwards does not fill
        // the menu until the view is rebuilt.
        if (mainActivity.sharedPreferencesUtils.getBooleanValues("isLogin", false)) {
            titleRightBtn.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            goLoginLayout.setVisibility(View.GONE);
            // The notice tab is the default after login. cutTitleBar is not called here, so the
            // tab backgrounds stay as they were inflated.
            switchContent(HOME_TO_SCHOOL_NOTICE);

            PopupBean popupBean = new PopupBean();
            popupBean.setLogoId(R.drawable.hts_popup_menu_send_notice);
            // userType "G" gets the announcement label and every other type gets the notice label,
            // although onItemClick only acts for "G" and "T".
            if(mainActivity.sharedPreferencesUtils.getStringValues("userType").equals("G")){
                popupBean.setContent("发公告");
            }else{
                popupBean.setContent("发通知");
            }
            popupDataList.add(popupBean);

            PopupBean popupBean1 = new PopupBean();
            popupBean1.setLogoId(R.drawable.hts_popup_menu_group_chat);
            popupBean1.setContent("群聊天");
            popupDataList.add(popupBean1);

            PopupBean popupBean2 = new PopupBean();
            popupBean2.setLogoId(R.drawable.hts_popup_menu_add_friend);
            popupBean2.setContent("添加好友");
            popupDataList.add(popupBean2);

            adapter.appendToList(popupDataList);
            popupListView.setAdapter(adapter);
        } else {
            contentLayout.setVisibility(View.GONE);
            goLoginLayout.setVisibility(View.VISIBLE);
            titleRightBtn.setVisibility(View.GONE);
        }

        // Attached in both branches. When logged out the list has no adapter, and the popup cannot
        // be opened because onClick refuses title_bar_right_btn.
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Position 0 routes by userType: "G" opens GNewNoticeActivity with the main-screen
                // path, "T" opens SendNoticeChooseActivity, and any other type opens nothing.
                if (position == 0) {
                        if (mainActivity.sharedPreferencesUtils.getStringValues("userType").equals("G")){
                            bundle.putString("path", UrlPath.new_notice_from_main);
                            mainActivity.activityIntentUtils.turnToActivity(GNewNoticeActivity.class, bundle);
                        } else if (mainActivity.sharedPreferencesUtils.getStringValues("userType").equals("T")){
                            mainActivity.activityIntentUtils.turnToActivity(SendNoticeChooseActivity.class);
                        }
                } else if (position == 1) {
                    bundle.putInt("chatType", 2);
                    mainActivity.activityIntentUtils.turnToActivity(GroupsListActivity.class, bundle);
                } else if (position == 2) {
                    mainActivity.activityIntentUtils.turnToActivity(ContanctsListActivity.class);
                }
                // Runs for every position, including those that open nothing.
                customPopup.dismiss();
            }
        });

    }

    /**
     * Only the chat child is refreshed here; onResume refreshes the notice child separately.
     */
    public void referesh() {
        if (homeToSchoolMessageFragement != null)
            homeToSchoolMessageFragement.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        referesh();

        if (homeToSchoolNoticeTabFragment != null) {
            homeToSchoolNoticeTabFragment.refreshListview(homeToSchoolNoticeTabFragment.tag);
        }
        // The badge shows only when the host reports more than zero unread and the user is logged
        // in; for example, 3 unread while logged out still hides it.
        int count = mainActivity.getUnreadMsgCountTotal();
        if (count > 0 && mainActivity.sharedPreferencesUtils.getBooleanValues("isLogin", false)) {
            messageRmindTextView.setVisibility(View.VISIBLE);
        } else {
            messageRmindTextView.setVisibility(View.GONE);
        }
        // isSendNotice wins when both flags are set, and the group flag then stays set for a later
        // resume.
        if (isSendNotice) {
            switchContent(HOME_TO_SCHOOL_NOTICE);
            cutTitleBar(R.id.home_to_school_notice_text);
        }else if (isSendGroupNotice){
            switchContent(HOME_TO_SCHOOL_CHAT);
            cutTitleBar(R.id.home_to_school_message_text);
            isSendGroupNotice = false;
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * 内容选项卡切换方法
     *
     * @param switchPosition 需要展示的fragment的位置
     */
    private void switchContent(int switchPosition) {
        // Hiding every existing child and showing one in the same transaction keeps exactly one
        // tab visible. A child is added to the container only when it is first created, so
        // repeated switches never add it twice.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        hideFragment(transaction);
        switch (switchPosition) {
            case HOME_TO_SCHOOL_CHAT:
                if (homeToSchoolMessageFragement == null) {
                    homeToSchoolMessageFragement = new HomeToSchoolMessageFragement();
                    transaction.add(R.id.home_to_school_content_layout, homeToSchoolMessageFragement);
                }
                transaction.show(homeToSchoolMessageFragement);
                break;
            case HOME_TO_SCHOOL_NOTICE:
                if (homeToSchoolNoticeTabFragment == null) {
                    homeToSchoolNoticeTabFragment = new HomeToSchoolNoticeTabFragment();
                    transaction.add(R.id.home_to_school_content_layout, homeToSchoolNoticeTabFragment);
                }
                transaction.show(homeToSchoolNoticeTabFragment);
                break;
        }
        // commit schedules the change asynchronously, so the shown child is not in place until the
        // transaction runs.
        transaction.commit();
    }

    /**
     * 隐藏所有的Fragment
     *
     * @param transaction 隐藏所用到的fragment的相同事务对象
     */
    private void hideFragment(FragmentTransaction transaction) {
        // The null checks skip tabs that have never been opened.
        if (homeToSchoolMessageFragement != null) {
            transaction.hide(homeToSchoolMessageFragement);
        }
        if (homeToSchoolNoticeTabFragment != null) {
            transaction.hide(homeToSchoolNoticeTabFragment);
        }
    }

    @Override
    protected void setListener() {
        tabNoticeView.setOnClickListener(this);
        tabMessageTextView.setOnClickListener(this);
        goLoginBtn.setOnClickListener(this);
        titleRightBtn.setOnClickListener(this);
        titleLeftBtn.setOnClickListener(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        // Read on every tap, so the handlers follow the current login state rather than the state
        // when the view was built.
        boolean isLogin = mainActivity.sharedPreferencesUtils.getBooleanValues("isLogin", false);
        switch (v.getId()) {
            case R.id.title_bar_left_btn:
                if (isLogin) {
                    // 跳转到好友列表
                    mainActivity.activityIntentUtils.turnToActivity(FriendsListActivity.class);
                } else {
                    ToastUtil.show(mainActivity, "您还没有登录");
                }
                break;
            case R.id.home_to_school_notice_text:
                if (isLogin) {
                    switchContent(HOME_TO_SCHOOL_NOTICE);
                    cutTitleBar(R.id.home_to_school_notice_text);
                } else {
                    ToastUtil.show(mainActivity, "您还没有登录");
                }
                break;
            case R.id.home_to_school_message_text:
                if (isLogin) {
                    switchContent(HOME_TO_SCHOOL_CHAT);
                    cutTitleBar(R.id.home_to_school_message_text);
                } else {
                    ToastUtil.show(mainActivity, "您还没有登录");
                }
                break;
            case R.id.title_bar_right_btn:
                if (!isLogin) {
                    ToastUtil.show(mainActivity, "您还没有登录");
                } else{
                    // Drops the popup below the title bar, shifted right by about 30.6% of the
                    // screen width (roughly 330 on a 1080-wide screen) and down by 10.
                    customPopup.showAsDropDown(titleBarLayout, (int) (mainActivity.widthScreen * 0.30555555F), 10);
                }
                break;
            case R.id.go_login_btn:
                // Unlike the other cases, this one makes no login check.
                mainActivity.activityIntentUtils.turnToActivity(LoginActivity.class);
                break;
        }
    }

    @SuppressLint("ResourceAsColor")
    private void cutTitleBar(int id) {
        // The active tab gets the pressed drawable and the title-bar colour, and the other tab
        // gets the normal drawable and the tab text colour. Any id other than the two tab texts
        // changes nothing.
        if (id == R.id.home_to_school_notice_text) {
            tabNoticeView.setBackgroundResource(R.drawable.hts_tab_left_press);
            tabNoticeView.setTextColor(getResources().getColor(R.color.title_bar_bg_color));
            tabMessageTextView.setBackgroundResource(R.drawable.hts_tab_right_normal);
            tabMessageTextView.setTextColor(getResources().getColor(R.color.hts_tab_text_color));

        } else if (id == R.id.home_to_school_message_text) {
            tabNoticeView.setBackgroundResource(R.drawable.hts_tab_left_normal);
            tabNoticeView.setTextColor(getResources().getColor(R.color.hts_tab_text_color));
            tabMessageTextView.setBackgroundResource(R.drawable.hts_tab_right_press);
            tabMessageTextView.setTextColor(getResources().getColor(R.color.title_bar_bg_color));
        }
    }

    public boolean hasClass() {
        // Parses the stored userInfo JSON on each call and returns true only for a non-null,
        // non-empty class list; an empty array gives false.
        UserInfoBeans userInfoBeans = JSON.parseObject(mainActivity.sharedPreferencesUtils.getStringValues("userInfo"), UserInfoBeans.class);
        final List<ClassBean> classBeans = userInfoBeans.getClasses();
        if (classBeans != null && classBeans.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
}

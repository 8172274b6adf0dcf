package com.up360.parentsschool.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifier;
import com.easemob.chat.GroupChangeListener;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.adapter.ChatAllHistoryAdapter;
import com.up360.newschool.android.application.MyApplication;
import com.up360.newschool.android.bean.FriendsBean;
import com.up360.newschool.android.bean.GroupBean;
import com.up360.newschool.android.bean.GroupMsgBean;
import com.up360.newschool.android.bean.InviteMsgBean;
import com.up360.newschool.android.bean.ResponseResult;
import com.up360.newschool.android.bean.UpdateVersion;
import com.up360.newschool.android.bean.UserInfoBeans;
import com.up360.newschool.android.dbcache.FriendsDbHelper;
import com.up360.newschool.android.dbcache.MsgDbHelper;
import com.up360.newschool.android.dbcache.NoticeDBHelper;
import com.up360.newschool.android.fragment.HomeToSchoolFragment;
import com.up360.newschool.android.fragment.MineFragment;
import com.up360.newschool.android.fragment.NewParentsSchoolFragment;
import com.up360.newschool.android.utils.ChatUtils;
import com.up360.newschool.android.utils.Constants;
import com.up360.newschool.android.utils.HttpNewUtils;
import com.up360.newschool.android.utils.JsonBuildUtils;
import com.up360.newschool.android.utils.NotificationUtils;
import com.up360.newschool.android.utils.ToastUtil;
import com.up360.newschool.android.utils.UpdateVersionUtil;
import com.up360.newschool.android.utils.Utils;
import com.up360.newschool.android.view.CustomDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.sourceforge.pinyin4j.PinyinHelper;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = "MainActivity.class";
    @ViewInject(R.id.tab_bar_parents_school_img)
    private ImageView tabParentsSchoolImage;
    @ViewInject(R.id.tab_bar_parents_school_text)
    private TextView tabParentSchoolText;
    @ViewInject(R.id.news_message_remind_text)
    private TextView newsMessageRemindText;
    @ViewInject(R.id.tab_bar_parents_school_layout)
    private LinearLayout tabParentsSchoolLayout;

    @ViewInject(R.id.tab_bar_home_to_school_img)
    private ImageView tabHomeToSchoolImage;
    @ViewInject(R.id.tab_bar_home_to_school_text)
    private TextView tabHomeToSchoolText;
    @ViewInject(R.id.chat_message_remind_text)
    private TextView chatMessageRemindText;
    @ViewInject(R.id.tab_bar_home_to_school_layout)
    private LinearLayout tabHomeToSchoolLayout;

    @ViewInject(R.id.tab_bar_mine_img)
    private ImageView tabMineImage;
    @ViewInject(R.id.tab_bar_mine_text)
    private TextView tabMineText;
    @ViewInject(R.id.tab_bar_mine_layout)
    private LinearLayout tabMineLayout;

    private UpdateVersionUtil updateVersionUtil;
    private NewParentsSchoolFragment parentsSchoolFragment;
    private HomeToSchoolFragment homeToSchoolFragment;
    private MineFragment mineFragment;

    private final int PARENTS_SCHOOL = 0;
    private final int HOME_TO_SCHOOL = 1;
    private final int MINE = 2;
    private String userType;
    public UserInfoBeans userInfoBeans;
    private NoticeDBHelper noticeDBHelper;
    private long clickBackTime;
    private Map<String, String> reason = Collections.synchronizedMap(new HashMap<String, String>());
    private RefreshNoticeInboxListBroadcast noticeInboxListBroadcast;
    private ReceiveNetWorkStateBroadcast netWorkStateBroadcast;

    public static boolean isConversationChange = false;
    private NewMessageBroadcastReceiver msgReceiver;
    private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msgid = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");
            EMConversation conversation = EMChatManager.getInstance().getConversation(from);
            if (conversation != null) {
                EMMessage msg = conversation.getMessage(msgid);
                if (msg != null) {
                    msg.isAcked = true;
                }
            }
            abortBroadcast();
        }
    };
    private NotificationUtils notificationUtils;

    private BroadcastReceiver offlineMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String[] users = intent.getStringArrayExtra("fromuser");
            String[] groups = intent.getStringArrayExtra("fromgroup");
            if (users != null) {
                for (String user : users) {
                    System.out.println("收到user离线消息：" + user);
                }
            }
            if (groups != null) {
                for (String group : groups) {
                    System.out.println("收到group离线消息：" + group);
                }
            }
            abortBroadcast();
        }
    };
    private BroadcastReceiver cmdMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("msgid");
            EMMessage message = (EMMessage) intent.getParcelableExtra("message");
            CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
            if (cmdMsgBody.action.equals("group_notice")) {
                String title = message.getStringAttribute("title", "");
                String content = message.getStringAttribute("content", "");
                String groupName = message.getStringAttribute("groupName", "");
                String sendName = message.getStringAttribute("sendName", "");
                String noticeId = message.getStringAttribute("noticeid", "");
                GroupMsgBean groupMsg = new GroupMsgBean();
                groupMsg.setContent(content);
                groupMsg.setTitle(title);
                groupMsg.setIsfrom(userId);
                groupMsg.setIsRead("0");
                groupMsg.setGroupName(groupName);
                groupMsg.setSendName(sendName);
                groupMsg.setInsertTime(System.currentTimeMillis());
                groupMsg.setNoticeId(noticeId);
                MsgDbHelper.getInstance(context).saveGroupNotice(groupMsg);
                refreshMainActivity();
            } else {
                ToastUtil.show(context, "收到未知透传了");
            }
        }
    };
    private int currentTabIndex;
    private boolean isConflictDialogShow;
    private android.app.AlertDialog.Builder conflictBuilder;
    private MyConnectionListener connectionListener;
    private MyGroupChangeListener groupChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);
        init();
    }

    @Override
    protected void loadViewLayout() {
        updateVersionUtil = new UpdateVersionUtil(context, handler);
        updateVersionUtil.requestUpdateVersion();
        notificationUtils = new NotificationUtils(context);
        switchContent(PARENTS_SCHOOL);
        sharedPreferencesUtils.putBooleanValues("firstLogin", false);
        noticeDBHelper = NoticeDBHelper.install(context);
        if (sharedPreferencesUtils.getBooleanValues("isLogin", false)) {
            if (!"".equals(sharedPreferencesUtils.getStringValues("userId"))) {
                Constants.USER_ID = Long.parseLong(sharedPreferencesUtils.getStringValues("userId"));
            }
            userType = sharedPreferencesUtils.getStringValues("userType");
            msgReceiver = new NewMessageBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
            intentFilter.setPriority(3);
            registerReceiver(msgReceiver, intentFilter);
            IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getAckMessageBroadcastAction());
            ackMessageIntentFilter.setPriority(3);
            registerReceiver(ackMessageReceiver, ackMessageIntentFilter);

            IntentFilter offlineMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getOfflineMessageBroadcastAction());
            registerReceiver(offlineMessageReceiver, offlineMessageIntentFilter);
            connectionListener = new MyConnectionListener();
            EMChatManager.getInstance().addConnectionListener(connectionListener);
            EMContactManager.getInstance().setContactListener(new MyContactListener());
            groupChangeListener = new MyGroupChangeListener();
            EMGroupManager.getInstance().addGroupChangeListener(groupChangeListener);

            EMChat.getInstance().setAppInited();

            noticeInboxListBroadcast = new RefreshNoticeInboxListBroadcast();
            Utils.registeBroadcast(context,noticeInboxListBroadcast,"com.up360.parentsschool.android.broadcast.refreshnoticelist");

            netWorkStateBroadcast = new ReceiveNetWorkStateBroadcast();
            Utils.registeBroadcast(context,netWorkStateBroadcast,"com.up360.parentsschool.android.broadcast.networkstate");

            IntentFilter cmdIntentFilter = new IntentFilter(EMChatManager.getInstance().getCmdMessageBroadcastAction());
            registerReceiver(cmdMessageReceiver, cmdIntentFilter);

            requestGroupList(null);
            requestUserInfo();
            requestFriendsList();
            requestAKeyJionGroup();
            if (userType.equals("G")) {
                requestRelation();
            }
            if (userType.equals("T")) {
                requestSchoolStage();
            }
            if ("".equals(sharedPreferencesUtils.getStringValues("province_info"))) {
                requestProvince();
            }
            requestGrade();
        } else {
            chatMessageRemindText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        tabHomeToSchoolLayout.setOnClickListener(this);

        tabParentsSchoolLayout.setOnClickListener(this);

        tabMineLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        String userId = sharedPreferencesUtils.getStringValues("userId");
        if (!userId.equals("")) {
            try {
                Constants.USER_ID = Long.parseLong(userId);
            } catch (Exception ex) {
                Constants.USER_ID = 0;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case R.id.getUpdateVersion:
                ResponseResult<UpdateVersion> updateVesionBean = (ResponseResult<UpdateVersion>) msg.obj;
                if (updateVesionBean.getResult() == 1) {
                    updateVersionUtil.onCreateDialog(updateVesionBean.getData().getAppUrl());
                }
                break;
            case R.id.getGroupList: {
                ResponseResult<GroupBean> groupListBean = (ResponseResult<GroupBean>) msg.obj;
                if (groupListBean.getResult() == 1) {
                    MyApplication myApplication = (MyApplication) getApplication();
                    List<GroupBean> groupBeanList = (List<GroupBean>) groupListBean.getData();
                    if (groupBeanList != null && groupBeanList.size() > 0) {
                        myApplication.groupBeansList = groupBeanList;
                        saveGroupList(groupBeanList);
                    }
                }
            }
            break;
            case R.id.getUserInfo: {
                ResponseResult<String> bean = (ResponseResult<String>) msg.obj;
                if (bean.getResult() == 1) {
                    sharedPreferencesUtils.putStringValues("userInfo", String.valueOf(bean.getData()));
                }
            }
            break;
            case R.id.getRelationList: {
                ResponseResult<String> relationResult = (ResponseResult<String>) msg.obj;
                if (relationResult.getResult() == 1) {
                    sharedPreferencesUtils.putStringValues("relationlist", String.valueOf(relationResult.getData()));
                }
            }
            break;
            case R.id.getSinpleInfo: {
                ResponseResult<UserInfoBeans> userResult = (ResponseResult<UserInfoBeans>) msg.obj;
                if (userResult.getResult() == 1) {
                    UserInfoBeans user = userResult.getData();
                    InviteMsgBean inviteMsgBean = new InviteMsgBean();
                    inviteMsgBean.setReason(reason.remove(user.getUserId() + ""));
                    inviteMsgBean.setUserId(user.getUserId() + "");
                    inviteMsgBean.setIsfrom(userId);
                    inviteMsgBean.setIsRead("0");
                    inviteMsgBean.setIsAccept("0");
                    inviteMsgBean.setComes("0");
                    inviteMsgBean.setAvatar(user.getAvatar());
                    inviteMsgBean.setMobile(user.getMobile());
                    inviteMsgBean.setUserName(user.getRealName());
                    inviteMsgBean.setRealName(user.getRealName());
                    MsgDbHelper.getInstance(context).saveInviteMsg(inviteMsgBean);
                    refreshMainActivity();
                } else {
                    ToastUtil.show(this, userResult.getMsg());
                }
            }
            break;
            case R.id.getSchoolStage: {
                ResponseResult<String> schoolStageResult = (ResponseResult<String>) msg.obj;
                if (schoolStageResult.getResult() == 1) {
                    sharedPreferencesUtils.putStringValues("school_stage", String.valueOf(schoolStageResult.getData()));
                }
            }
            break;
            case R.id.getGrade: {
                ResponseResult<String> gradeResult = (ResponseResult<String>) msg.obj;
                if (gradeResult.getResult() == 1) {
                    sharedPreferencesUtils.putStringValues("grade_inf", gradeResult.getData());
                }
            }
            break;
            case R.id.getProvince: {
                ResponseResult<String> provinceResult = (ResponseResult<String>) msg.obj;
                if (provinceResult.getResult() == 1) {
                    sharedPreferencesUtils.putStringValues("province_info", String.valueOf(provinceResult.getData()));
                }
            }
            break;
            case R.id.getFriendsList: {
                ResponseResult<List<FriendsBean>> allBeans = (ResponseResult<List<FriendsBean>>) msg.obj;
                if (allBeans.getResult() == 1) {
                    List<FriendsBean> FriendsBeanList = allBeans.getData();
                    if (FriendsBeanList != null && FriendsBeanList.size() > 0) {
                        new Thread(new UpdateOrSaveRunnable(FriendsBeanList)).start();
                    }
                }

            }
            break;
        }
        return false;
    }

    private void requestFriendsList() {
        RequestParams requestParams = new RequestParams();
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        requestParams.addBodyParameter("moJson", JsonBuildUtils.getConsMapJson("http://mobile.app.example/06/1", paramsMap, this));
        HttpNewUtils<ResponseResult<List<FriendsBean>>> httpNewUtils = new HttpNewUtils<ResponseResult<List<FriendsBean>>>(this, requestParams,
                "http://mobile.app.example/06/1", R.id.getFriendsList, handler, new TypeReference<ResponseResult<List<FriendsBean>>>() {
        });
        httpNewUtils.setLoading(false);
        httpNewUtils.httpPost();
    }

    @SuppressWarnings("static-access")
    private void requestGroupList(List<Long> groupIds) {
        RequestParams requestParams = new RequestParams();
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        requestParams.addBodyParameter("moJson", JsonBuildUtils.getConsMapJson("http://mobile.app.example/05/0", paramsMap, this));
        HttpNewUtils<ResponseResult<List<GroupBean>>> httpNewUtils = new HttpNewUtils<ResponseResult<List<GroupBean>>>(this, requestParams,
                "http://mobile.app.example/05/0", R.id.getGroupList, handler, new TypeReference<ResponseResult<List<GroupBean>>>() {
        });
        httpNewUtils.setLoading(false);
        httpNewUtils.httpPost();
    }

    private void requestUserInfo() {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        String json = JsonBuildUtils.getConsMapJson("http://mobile.app.example/04/2", hashMap, this);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("moJson", json);
        HttpNewUtils<ResponseResult<String>> httpNewUtils = new HttpNewUtils<ResponseResult<String>>(
                context, requestParams, "http://mobile.app.example/04/2", R.id.getUserInfo, handler, new TypeReference<ResponseResult<String>>() {
        });

        httpNewUtils.setLoading(false);
        httpNewUtils.httpPost();
    }

    private void requestRelation() {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        String json = JsonBuildUtils.getConsMapJson("http://mobile.app.example/04/4", hashMap, this);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("moJson", json);
        HttpNewUtils<ResponseResult<String>> httpNewUtils = new HttpNewUtils<ResponseResult<String>>(
                context, requestParams, "http://mobile.app.example/04/4", R.id.getRelationList, handler, new TypeReference<ResponseResult<String>>() {
        });
        httpNewUtils.setLoading(false);
        httpNewUtils.httpPost();
    }

    private void requestAKeyJionGroup() {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        String json = JsonBuildUtils.getConsMapJson("http://mobile.app.example/05/17", hashMap, this);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("moJson", json);
        HttpNewUtils<ResponseResult<String>> httpNewUtils = new HttpNewUtils<ResponseResult<String>>(
                context, requestParams, "http://mobile.app.example/05/17", R.id.getAKeyJionGroup, handler, new TypeReference<ResponseResult<String>>() {
        });
        httpNewUtils.setLoading(false);
        httpNewUtils.httpPost();
    }

    private void requestSchoolStage() {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        String json = JsonBuildUtils.getConsMapJson("http://mobile.app.example/03/13", hashMap, this);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("moJson", json);
        HttpNewUtils<ResponseResult<String>> httpNewUtils = new HttpNewUtils<ResponseResult<String>>(
                context, requestParams, "http://mobile.app.example/03/13", R.id.getSchoolStage, handler,
                new TypeReference<ResponseResult<String>>() {
                });
        httpNewUtils.setLoading(false);
        httpNewUtils.httpPost();
    }

    private void requestProvince() {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        String json = JsonBuildUtils.getConsMapJson("http://mobile.app.example/00/8", hashMap, this);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("moJson", json);
        HttpNewUtils<ResponseResult<String>> httpNewUtils = new HttpNewUtils<ResponseResult<String>>(
                context, requestParams, "http://mobile.app.example/00/8", R.id.getProvince, handler, new TypeReference<ResponseResult<String>>() {
        });
        httpNewUtils.setLoading(false);
        httpNewUtils.httpPost();
    }

    private void requestGrade() {
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        String upjson = JsonBuildUtils.getConsMapJson("http://mobile.app.example/05/8", paramsMap, this);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("moJson", upjson);
        HttpNewUtils<ResponseResult<String>> httpNewUtils = new HttpNewUtils<ResponseResult<String>>(
                this, requestParams, "http://mobile.app.example/05/8", R.id.getGrade, handler, new TypeReference<ResponseResult<String>>() {
        });
        httpNewUtils.setLoading(false);
        httpNewUtils.httpPost();
    }

    private void switchContent(int switchPosition) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragment(transaction);
        switch (switchPosition) {
            case PARENTS_SCHOOL:
                if (parentsSchoolFragment == null) {
                    parentsSchoolFragment = new NewParentsSchoolFragment();
                    transaction.add(R.id.main_fragment, parentsSchoolFragment);
                }
                transaction.show(parentsSchoolFragment);
                break;
            case HOME_TO_SCHOOL:
                if (homeToSchoolFragment == null) {
                    homeToSchoolFragment = new HomeToSchoolFragment();
                    transaction.add(R.id.main_fragment, homeToSchoolFragment);
                }
                transaction.show(homeToSchoolFragment);
                break;
            case MINE:
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    transaction.add(R.id.main_fragment, mineFragment);
                }
                transaction.show(mineFragment);
                break;
        }
        transaction.commit();
    }

    private void hideFragment(FragmentTransaction transaction) {
        if (parentsSchoolFragment != null) {
            transaction.hide(parentsSchoolFragment);
        }
        if (homeToSchoolFragment != null) {
            transaction.hide(homeToSchoolFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_bar_parents_school_layout:
                cutTabBar(PARENTS_SCHOOL);
                break;
            case R.id.tab_bar_home_to_school_layout:
                cutTabBar(HOME_TO_SCHOOL);
                break;
            case R.id.tab_bar_mine_layout:
                cutTabBar(MINE);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press within two seconds exits the app
            if (System.currentTimeMillis() - clickBackTime > 2000) {
                ToastUtil.showToast(context, "再按一次退出程序");
                clickBackTime = System.currentTimeMillis();
            } else {
                Intent intent = new Intent();
                intent.setAction("com.up360.parentsschool.android.broadcast.exitfinishactivity");
                intent.putExtra("operate", "finish");
                context.sendBroadcast(intent);
                finish();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUnReadParentSchool();
        if (sharedPreferencesUtils.getBooleanValues("isLogin", false)) {
            refreshMainActivity();
        } else {
            chatMessageRemindText.setVisibility(View.GONE);
        }

        if (isConversationChange) {
            requestGroupList(null);
            isConversationChange = false;
        }

    }

    private void cutTabBar(int id) {
        if (id == HOME_TO_SCHOOL) {
            tabHomeToSchoolImage.setBackgroundResource(R.drawable.tab_bar_hometoschool_press);
            tabParentsSchoolImage.setBackgroundResource(R.drawable.tab_bar_parentschool_noraml);
            tabMineImage.setBackgroundResource(R.drawable.tab_bar_mine_nroaml);
            tabHomeToSchoolText.setTextColor(getResources().getColor(R.color.tab_text_press_color));
            tabParentSchoolText.setTextColor(getResources().getColor(R.color.tab_text_normal_color));
            tabMineText.setTextColor(getResources().getColor(R.color.tab_text_normal_color));
            switchContent(HOME_TO_SCHOOL);
        } else if (id == PARENTS_SCHOOL) {
            tabHomeToSchoolImage.setBackgroundResource(R.drawable.tab_bar_hometoschool_noraml);
            tabParentsSchoolImage.setBackgroundResource(R.drawable.tab_bar_parentschool_press);
            tabMineImage.setBackgroundResource(R.drawable.tab_bar_mine_nroaml);
            tabHomeToSchoolText.setTextColor(getResources().getColor(R.color.tab_text_normal_color));
            tabParentSchoolText.setTextColor(getResources().getColor(R.color.tab_text_press_color));
            tabMineText.setTextColor(getResources().getColor(R.color.tab_text_normal_color));
            switchContent(PARENTS_SCHOOL);
        } else if (id == MINE) {
            tabHomeToSchoolImage.setBackgroundResource(R.drawable.tab_bar_hometoschool_noraml);
            tabParentsSchoolImage.setBackgroundResource(R.drawable.tab_bar_parentschool_noraml);
            tabMineImage.setBackgroundResource(R.drawable.tab_bar_mine_press);
            tabHomeToSchoolText.setTextColor(getResources().getColor(R.color.tab_text_normal_color));
            tabParentSchoolText.setTextColor(getResources().getColor(R.color.tab_text_normal_color));
            tabMineText.setTextColor(getResources().getColor(R.color.tab_text_press_color));
            switchContent(MINE);
        }
    }

    private void showConflictDialog() {
        isConflictDialogShow = true;
        resetUserState();
        if (!isFinishing()) {
            createForceQuitDialog();
        }
    }


    public void createForceQuitDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("下线通知");
        builder.setMessage(R.string.connect_conflict);
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyApplication.getInstance().logout();
                isConflictDialogShow = false;
                dialog.dismiss();
                Utils.sendBoradcast(context, "com.up360.parentsschool.android.broadcast.exitfinishactivity");
                activityIntentUtils.turnToActivity(MainActivity.class);
            }

        });
        builder.create().show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("conflict", false) && !isConflictDialogShow) {
            showConflictDialog();
        }
    }

    private Map<Integer, Integer> getUnReadColumnMap() {
        String unReadColumnStr = sharedPreferencesUtils.getStringValues("unReadColumnStr");
        Map<Integer, Integer> unreadColumnMap = new HashMap<Integer, Integer>();
        if (!"".equals(unReadColumnStr)) {
            unreadColumnMap = JSON.parseObject(unReadColumnStr, new TypeReference<Map<Integer, Integer>>() {
            });
        }
        return unreadColumnMap;
    }

    public void updateUnreadLabel() {

         int count =  getUnreadMsgCountTotal()+noticeDBHelper.queryUnReadCount();
        Utils.showMsgNum(chatMessageRemindText, count, density);

    }

    public int getUnreadMsgCountTotal() {
        int unreadMsgCountTotal = 0;
        unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
        unreadMsgCountTotal = unreadMsgCountTotal + MsgDbHelper.getInstance(context).getUnReadGroupMsgNum(userId);
        unreadMsgCountTotal = unreadMsgCountTotal + MsgDbHelper.getInstance(context).getUnReadInviteNum(userId);
        return unreadMsgCountTotal;
    }

    public void updateUnReadParentSchool() {
        Map<Integer, Integer> unreadColumnMap = getUnReadColumnMap();
        int total = 0;
        if (unreadColumnMap != null) {
            for (Integer columnId : unreadColumnMap.keySet()) {
                int num = unreadColumnMap.get(columnId);
                total = total + num;
            }
        }

        Utils.showMsgNum(newsMessageRemindText, total, density);
    }

    public void refreshMainActivity() {
        updateUnreadLabel();
        if (homeToSchoolFragment != null) {
            homeToSchoolFragment.referesh();
            if (getUnreadMsgCountTotal() > 0) {
                homeToSchoolFragment.messageRmindTextView.setVisibility(View.VISIBLE);
            } else {
                homeToSchoolFragment.messageRmindTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (noticeInboxListBroadcast != null) {
            unregisterReceiver(noticeInboxListBroadcast);
        }
        if (netWorkStateBroadcast != null) {
            unregisterReceiver(netWorkStateBroadcast);
        }

        try {
            unregisterReceiver(msgReceiver);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(ackMessageReceiver);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(offlineMessageReceiver);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(cmdMessageReceiver);
        } catch (Exception e) {
        }

        EMChatManager.getInstance().removeConnectionListener(connectionListener);
        EMGroupManager.getInstance().removeGroupChangeListener(groupChangeListener);

        if (conflictBuilder != null) {
            conflictBuilder.create().dismiss();
            conflictBuilder = null;
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private class MyContactListener implements EMContactListener {

        @Override
        public void onContactAdded(List<String> usernameList) {
            runOnUiThread(new Runnable() {
                public void run() {

                }
            });
        }

        @Override
        public void onContactDeleted(final List<String> usernameList) {
            FriendsDbHelper.getInstance(context).deleteFriends(usernameList, userId);
            ToastUtil.show(context, "好友减少了，应该减少一个好友");
            runOnUiThread(new Runnable() {
                public void run() {
                    if (ChatActivity.activityInstance != null
                            && usernameList.contains(ChatActivity.activityInstance.getToChatUsername())) {
                        Toast.makeText(
                                MainActivity.this,
                                ChatActivity.activityInstance.getToChatUsername() + "已把你从他好友列表里移除", Toast.LENGTH_LONG)
                                .show();
                        ChatActivity.activityInstance.finish();
                    }
                    updateUnreadLabel();
                }
            });

        }

        @Override
        public void onContactInvited(String username, String reason) {
            MainActivity.this.reason.put(username, reason);
            getChatPersonInfo(username);

        }

        @Override
        public void onContactAgreed(final String username) {
            runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtil.show(context, "别人同意我了，我应该增加一个好友");
                    FriendsDbHelper.getInstance(context).addFriends(username, userId, "1");
                }
            });
        }

        @Override
        public void onContactRefused(String username) {
        }

    }

    private class MyConnectionListener implements ConnectionListener {

        @Override
        public void onConnecting(String progress) {

        }

        @Override
        public void onConnected() {

        }

        @Override
        public void onReConnecting() {

        }

        @Override
        public void onReConnected() {

        }

        @Override
        public void onDisConnected(String errorString) {
            if (errorString != null && errorString.contains("conflict")) {
                EMChatManager.getInstance().logout();
                runOnUiThread(new Runnable() {
                    public void run() {
                        showConflictDialog();
                    }
                });
            }
        }

    }


    private class MyGroupChangeListener implements GroupChangeListener {

        @Override
        public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
            boolean hasGroup = false;
            for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
                if (group.getGroupId().equals(groupId)) {
                    hasGroup = true;
                    break;
                }
            }
            if (!hasGroup)
                return;

            EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            msg.setChatType(EMMessage.ChatType.GroupChat);
            msg.setFrom(inviter);
            msg.setTo(groupId);
            msg.setMsgId(UUID.randomUUID().toString());
            msg.addBody(new TextMessageBody(inviter + "邀请你加入了群聊"));
            EMChatManager.getInstance().saveMessage(msg);
            EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();

            runOnUiThread(new Runnable() {
                public void run() {
                    updateUnreadLabel();
                    if (currentTabIndex == PARENTS_SCHOOL && homeToSchoolFragment != null) {
                        homeToSchoolFragment.referesh();
                        if (getUnreadMsgCountTotal() > 0) {
                            homeToSchoolFragment.messageRmindTextView.setVisibility(View.VISIBLE);
                        } else {
                            homeToSchoolFragment.messageRmindTextView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        @Override
        public void onInvitationAccpted(String groupId, String inviter, String reason) {
        }

        @Override
        public void onInvitationDeclined(String groupId, String invitee, String reason) {
        }

        @Override
        public void onUserRemoved(String groupId, String groupName) {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        updateUnreadLabel();
                        if (currentTabIndex == PARENTS_SCHOOL && homeToSchoolFragment != null) {
                            homeToSchoolFragment.referesh();
                            if (getUnreadMsgCountTotal() > 0) {
                                homeToSchoolFragment.messageRmindTextView.setVisibility(View.VISIBLE);
                            } else {
                                homeToSchoolFragment.messageRmindTextView.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("###", "refresh exception " + e.getMessage());
                    }

                }
            });
        }

        @Override
        public void onGroupDestroy(String groupId, String groupName) {
            runOnUiThread(new Runnable() {
                public void run() {
                    updateUnreadLabel();
                    if (currentTabIndex == PARENTS_SCHOOL && homeToSchoolFragment != null) {
                        homeToSchoolFragment.referesh();
                        if (getUnreadMsgCountTotal() > 0) {
                            homeToSchoolFragment.messageRmindTextView.setVisibility(View.VISIBLE);
                        } else {
                            homeToSchoolFragment.messageRmindTextView.setVisibility(View.GONE);
                        }
                    }
                }
            });

        }

        @Override
        public void onApplicationReceived(String groupId, String groupName, String applyer, String reason) {
            InviteMessage msg = new InviteMessage();
            msg.setFrom(applyer);
            msg.setTime(System.currentTimeMillis());
            msg.setGroupId(groupId);
            msg.setGroupName(groupName);
            msg.setReason(reason);
            Log.d(TAG, applyer + " 申请加入群聊：" + groupName);
            msg.setStatus(InviteMessage.InviteMesageStatus.BEAPPLYED);

        }

        @Override
        public void onApplicationAccept(String groupId, String groupName, String accepter) {
            EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            msg.setChatType(EMMessage.ChatType.GroupChat);
            msg.setFrom(accepter);
            msg.setTo(groupId);
            msg.setMsgId(UUID.randomUUID().toString());
            msg.addBody(new TextMessageBody(accepter + "同意了你的群聊申请"));
            EMChatManager.getInstance().saveMessage(msg);
            EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();

            runOnUiThread(new Runnable() {
                public void run() {
                    updateUnreadLabel();
                    if (currentTabIndex == PARENTS_SCHOOL && homeToSchoolFragment != null) {
                        homeToSchoolFragment.referesh();
                        if (getUnreadMsgCountTotal() > 0) {
                            homeToSchoolFragment.messageRmindTextView.setVisibility(View.VISIBLE);
                        } else {
                            homeToSchoolFragment.messageRmindTextView.setVisibility(View.GONE);
                        }
                    }
                }
            });

        }

        @Override
        public void onApplicationDeclined(String groupId, String groupName, String decliner, String reason) {
        }

    }

    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            abortBroadcast();
            String msgId = intent.getStringExtra("msgid");
            EMMessage message = EMChatManager.getInstance().getMessage(msgId);
            Bundle bundle = new Bundle();
            String title = message.getStringAttribute("fromConversavtionName", "");
            String avatar = message.getStringAttribute("fromAvatar", "");
            String content = ChatAllHistoryAdapter.getMessageDigest(message, context);
            if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                bundle.putString("groupId", message.getTo());
                bundle.putInt("chatType", 2);
                title = ChatUtils.getGroupName(message.getTo(), getGroupList());
            } else {
                bundle.putString("userId", message.getFrom());
                bundle.putInt("chatType", 1);
            }
            bundle.putString("conversavtionName", title);
            bundle.putString("toConversavtionName", title);
            bundle.putString("toAvatar", avatar);
            Intent chatIntent = new Intent();
            chatIntent.setClass(context, ChatActivity.class);
            chatIntent.putExtras(bundle);
            chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            String tickerText = title + ":" + content;
            notificationUtils.createPushNotification(tickerText, title, content, chatIntent);
            refreshMainActivity();

        }
    }

    private class ReceiveNetWorkStateBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.up360.parentsschool.android.broadcast.networkstate")) {
                boolean netWordState = intent.getBooleanExtra("network_state", false);
                if (!netWordState) {
                    if (homeToSchoolFragment != null && homeToSchoolFragment.netWorkStateHintLayout != null) {
                        homeToSchoolFragment.netWorkStateHintLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (homeToSchoolFragment != null && homeToSchoolFragment.netWorkStateHintLayout != null) {
                        homeToSchoolFragment.netWorkStateHintLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private class RefreshNoticeInboxListBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int type = intent.getIntExtra("type", 0);
            if (action.equals("com.up360.parentsschool.android.broadcast.refreshnoticelist")) {
                if (type == 3) {
                    if (parentsSchoolFragment != null) {
                        parentsSchoolFragment.requestClassify();
                    }
                } else {
                    if (homeToSchoolFragment != null && homeToSchoolFragment.homeToSchoolNoticeTabFragment != null) {
                        homeToSchoolFragment.homeToSchoolNoticeTabFragment.requestNoticeList();
                    }
                }
            }
        }
    }

    private void getChatPersonInfo(String otherId) {
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("isCurUser", "0");
        paramsMap.put("userId", otherId);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("moJson",
                JsonBuildUtils.getConsMapJson("http://mobile.app.example/04/1", paramsMap, this));
        HttpNewUtils<ResponseResult<UserInfoBeans>> httpNewUtils = new HttpNewUtils<ResponseResult<UserInfoBeans>>(
                this, requestParams, "http://mobile.app.example/04/1", R.id.getSinpleInfo, handler, new TypeReference<ResponseResult<UserInfoBeans>>() {
        });
        httpNewUtils.httpPost();
    }

    public String getFirstLetter(String name) {
        String firstLetter = "#";
        if (name != null && name.length() > 0) {
            char word = name.charAt(0);
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(word);
            if (pinyin != null && pinyin.length > 0) {
                firstLetter = String.valueOf(pinyin[0].charAt(0)).toUpperCase();
            } else {
                if (word <= 'Z' && word >= 'A' || word <= 'z' && word >= 'a') {
                    firstLetter = String.valueOf(word).toUpperCase();
                }
            }
        }
        return firstLetter;
    }

    public class UpdateOrSaveRunnable implements Runnable {
        List<FriendsBean> FriendsBeanList;

        public UpdateOrSaveRunnable(List<FriendsBean> list) {
            FriendsBeanList = list;
        }

        public void run() {
            dbHelper.deleteAll(FriendsBean.class);
            for (FriendsBean friendsBean : FriendsBeanList) {
                friendsBean.setIsFrom(userId);
                friendsBean.setHeader(getFirstLetter(friendsBean.getRealName()));
                dbHelper.save(friendsBean);
            }
        }
    }

}

/*
 * Shows one person's profile card in one of three modes, chosen by the "operateType" extra: 2
 * looks the person up in a group's member list, 1 fetches a single user's info, and 3 searches by
 * account. Each mode posts one request whose reply reaches handleMessage through the handler,
 * keyed by an R.id value. handleMessage stores the person in the shared field user, then calls
 * refreshPanel to choose which buttons and rows are visible. From the card the user can chat,
 * call, send a friend request through EMContactManager, remove the person from the group, delete a
 * friend, or edit their own group nickname.
 */
package com.up360.parentsschool.android.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.easemob.chat.EMContactManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.bean.AllClassMembers;
import com.up360.newschool.android.bean.FriendsBean;
import com.up360.newschool.android.bean.InviteMsgBean;
import com.up360.newschool.android.bean.ResponseResult;
import com.up360.newschool.android.bean.UserInfoBeans;
import com.up360.newschool.android.dbcache.DBHelper;
import com.up360.newschool.android.dbcache.FriendsDbHelper;
import com.up360.newschool.android.dbcache.MsgDbHelper;
import com.up360.newschool.android.utils.Constants;
import com.up360.newschool.android.utils.HttpNewUtils;
import com.up360.newschool.android.utils.JsonBuildUtils;
import com.up360.newschool.android.utils.ToastUtil;
import com.up360.newschool.android.utils.Utils;
import com.up360.newschool.android.view.CircleImageView;
import com.up360.newschool.android.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群聊成员名片
 *
 */
public class GroupPersonCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tapping this header opens the group nickname editor, but only when the card shows the
     * current user.
     */
    @ViewInject(R.id.head_layout)
    private LinearLayout headLayout;
    @ViewInject(R.id.phone_tv)
    TextView phone_tv;
    @ViewInject(R.id.group_nick_tv)
    TextView group_nick_tv;
    @ViewInject(R.id.set_head_image_view)
    CircleImageView head_image_view;
    @ViewInject(R.id.btn_chat)
    Button btn_chat;
    @ViewInject(R.id.btn_call)
    Button btn_call;
    @ViewInject(R.id.more_iv)
    ImageView more_iv;
    @ViewInject(R.id.group_nick_layout)
    RelativeLayout group_nick_layout;
    @ViewInject(R.id.back)
    TextView back;
    /**
     * The person shown on the card. It stays null until a reply fills it, so click handlers that
     * read it depend on a reply having arrived.
     */
    private UserInfoBeans user;
    @ViewInject(R.id.btn_add)
    Button btn_add;
    @ViewInject(R.id.phone_layout)
    RelativeLayout phone_layout;
    @ViewInject(R.id.bottom_layout)
    LinearLayout bottom_layout;
    /**
     * Request code for the nickname editor, matched again in onActivityResult.
     */
    private int CHANGE_GROUP_NICK = 1;
    /**
     * Mode read from the intent: 1 for a chat contact, 2 for a group member, 3 for an account
     * search. Any other value sends no request.
     */
    private int operateType = 0;
    /**
     * Teachers and then users of the group, appended in handleMessage. Nothing here removes
     * entries.
     */
    private List<UserInfoBeans> memberList = new ArrayList<UserInfoBeans>();
    /**
     * The "userId" extra. In mode 3 it holds the searched account, which also becomes the SMS
     * target when no user is found.
     */
    private String otherId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_card);
        // Binds the @ViewInject fields to views of the layout set just above, so it must follow
        // setContentView.
        ViewUtils.inject(this);
        init();

    }

    @Override
    protected void loadViewLayout() {

    }

    @Override
    protected void initData() {
        // The mode picks exactly one of the three lookups below. All three deliver their reply to
        // handleMessage.
        operateType = getIntent().getExtras().getInt("operateType");
        otherId = getIntent().getExtras().getString("userId");
        if (operateType == 2) {
            // The group id is read only in mode 2, where the person is found inside that group's
            // member list.
            String groupId = getIntent().getExtras().getString("groupId");
            requestGroupMemberList(groupId);
        } else if (operateType == 1) {
            getChatPersonInfo(otherId);
        } else if(operateType == 3){
            searchPersonInfo(otherId);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

            // Mode 2 reply. It merges both member lists, checks that the target is present, and
            // resolves user through getUserFromMemberList.
            case R.id.getGroupMemberList:
                ResponseResult<AllClassMembers> allBeans = (ResponseResult<AllClassMembers>) msg.obj;
                if (allBeans.getResult() == 1) {
                    AllClassMembers allClassMembers = allBeans.getData();

                    // Teachers are graded and tagged with the group id.
                    for (UserInfoBeans userInfoBeans : allClassMembers.getTeachers()) {
                        setGradeLevel(userInfoBeans);
                        userInfoBeans.setGroupId(allClassMembers.getGroupId());
                        memberList.add(userInfoBeans);
                    }

                    // Users also get their group nickname copied into realName, so later screens
                    // show the nickname as the name.
                    for (UserInfoBeans userInfoBeans : allClassMembers.getUsers()) {
                        userInfoBeans.setGroupId(allClassMembers.getGroupId());
                        userInfoBeans.setRealName(userInfoBeans.getGroupNickName());
                        setGradeLevel(userInfoBeans);
                        memberList.add(userInfoBeans);
                    }
                    // A linear scan compares each member's id, turned into a string, with otherId.
                    // If no member matches, a toast says the member does not exist or was deleted,
                    // and the more menu is hidden.
                    boolean isExist = false;
                    for (int i = 0; i < memberList.size(); i++) {
                        if ((memberList.get(i).getUserId() + "").equals(otherId)) {
                            isExist = true;
                        }
                    }
                    if (!isExist) {
                        ToastUtil.show(context, "群成员不存在，或已删除");
                        more_iv.setVisibility(View.GONE);
                    }

                    // This returns null when the current user or the target is missing from the
                    // list. In that case the panel below is not refreshed.
                    user = getUserFromMemberList(memberList, otherId);

                } else {
                    allBeans.getResult();
                }


                // When user is null, the views keep their layout defaults.
                if (user != null) {
                    refreshPanel();
                }
                break;

            // Mode 1 reply. On failure the server message is toasted only when it is not the empty
            // string.
            case R.id.getSinpleInfo:
                ResponseResult<UserInfoBeans> userResult = (ResponseResult<UserInfoBeans>) msg.obj;
                if (userResult.getResult() == 1) {
                    user = userResult.getData();
                } else {
                    if (!"".equals(userResult.getMsg())) {
                        ToastUtil.show(this, userResult.getMsg());
                    }
                }
                if (user != null) {
                    refreshPanel();
                }
                break;
            // Kick reply. On success it raises the static isChange flags of the three group
            // screens and closes this card. On failure it shows the server message.
            case R.id.getMoveOutGroup:
                ResponseResult<String> result = (ResponseResult<String>) msg.obj;
                if (result.getResult() == 1) {
                    ToastUtil.show(this, "踢出成功");
                    GroupMemberListActivity.isChange = true;
                    GroupsListActivity.isChange = true;
                    ChatGroupDetailsActivity.isChange = true;
                    finish();
                } else {
                    if (!"".equals(result.getMsg())) {
                        ToastUtil.show(this, result.getMsg());
                    }
                }
                break;
            // Mode 3 search reply.
            case R.id.getSearchFriend:
                ResponseResult<UserInfoBeans> searchResult = (ResponseResult<UserInfoBeans>) msg.obj;
                if (searchResult.getResult() == 1) {
                    user = searchResult.getData();
                } else {
                    if (!"".equals(searchResult.getMsg())) {
                        ToastUtil.show(this, searchResult.getMsg());
                    }
                }
                // No match, meaning null or id 0. Only btn_add stays, relabelled "go invite", and
                // onClick then sends an SMS instead of a friend request.
                if (user == null || user.getUserId() == 0){
                    bottom_layout.setVisibility(View.GONE);
                    more_iv.setVisibility(View.GONE);
                    btn_add.setVisibility(View.VISIBLE);
                    btn_add.setText("前往邀请");

                }else{
                    refreshPanel();
                }
                break;
        }
        return false;
    }

    /**
     * Sets visibility per mode. It dereferences user, so callers invoke it only after checking
     * user is not null.
     */
    public void refreshPanel() {
        if (operateType == 2) {
            // On your own card every action is hidden.
            if (user.getUserId() == Constants.USER_ID) {
                bottom_layout.setVisibility(View.GONE);
                more_iv.setVisibility(View.GONE);
                btn_add.setVisibility(View.GONE);
            } else {
                // Friendship comes from the local friends table. A friend gets chat/call and the
                // phone row; a non-friend gets only the add button.
                if (isFriends(user.getUserId() + "")) {
                    bottom_layout.setVisibility(View.VISIBLE);
                    btn_add.setVisibility(View.GONE);
                    phone_layout.setVisibility(View.VISIBLE);
                    more_iv.setVisibility(View.VISIBLE);

                } else {
                    bottom_layout.setVisibility(View.GONE);
                    btn_add.setVisibility(View.VISIBLE);
                    phone_layout.setVisibility(View.GONE);
                }
                // This overrides the more_iv setting above. Example: a friend whose grade is not
                // below yours has the menu shown and then hidden again.
                if (user.isCanBeMove()) {
                    more_iv.setVisibility(View.VISIBLE);
                } else {
                    more_iv.setVisibility(View.GONE);
                }

            }

            // Mode 2 shows the group nickname. Modes 1 and 3 show the real name.
            group_nick_tv.setText(user.getGroupNickName());


        } else if (operateType == 1) {
            bottom_layout.setVisibility(View.VISIBLE);
            more_iv.setVisibility(View.VISIBLE);
            btn_add.setVisibility(View.GONE);
            group_nick_tv.setText(user.getRealName());
            phone_layout.setVisibility(View.VISIBLE);
            // The self check runs after the defaults, so it hides what was just shown.
            if (user.getUserId() == Constants.USER_ID) {
                bottom_layout.setVisibility(View.GONE);
                more_iv.setVisibility(View.GONE);
                btn_add.setVisibility(View.GONE);
            }
        }else if(operateType == 3){
            bottom_layout.setVisibility(View.GONE);
            more_iv.setVisibility(View.GONE);
            btn_add.setVisibility(View.VISIBLE);
            group_nick_tv.setText(user.getRealName());
            if (user.getUserId() == Constants.USER_ID) {
                bottom_layout.setVisibility(View.GONE);
                more_iv.setVisibility(View.GONE);
                btn_add.setVisibility(View.GONE);
            }
            // Mode 3 asks FriendsDbHelper instead of isFriends, and hides the add button for an
            // existing friend.
            if (FriendsDbHelper.getInstance(context).isMyFriends(user.getUserId() + "", userId)) {
                btn_add.setVisibility(View.GONE);
            }
        }
        // Avatar and mobile are filled in every mode.
        bitmapUtils.display(head_image_view, user.getAvatar());
        phone_tv.setText(user.getMobile());
    }

    @Override
    protected void setListener() {
        btn_chat.setOnClickListener(this);
        btn_call.setOnClickListener(this);
        more_iv.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        back.setOnClickListener(this);
        headLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Created on every click, but used only by the chat and header cases.
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_add:
                // && binds tighter than ||, so this reads (user found with a non-zero id) or (mode
                // is not 3). Example: mode 3 with no match sends an SMS to otherId.
                if (user != null && user.getUserId() != 0 || operateType != 3){
                    addContact(user.getUserId() + "");
                }else{
                    Utils.sendSMS(context, otherId, smsBody);
                }

                break;
            case R.id.btn_chat:
                // Opens a one-to-one chat (chatType 1), using the person's name as both
                // conversation names.
                bundle.putString("userId", user.getUserId() + "");
                bundle.putString("conversavtionName", user.getRealName());
                bundle.putInt("chatType", 1);
                bundle.putString("toConversavtionName", user.getRealName());
                bundle.putString("toAvatar", user.getAvatar());
                activityIntentUtils.turnToActivity(ChatActivity.class, bundle);
                break;
            case R.id.btn_call:
                // Dials the person's mobile number.
                Utils.callPhone(context, user.getMobile());
                break;
            case R.id.back:
                GroupPersonCardActivity.this.finish();
                break;
            case R.id.more_iv:
                // The action depends on the mode.
                opreateBaseRole();
                break;
            case R.id.head_layout:
                // 判断如果是本人则可以修改群昵称，如果不是本人则不能
                if (user != null && user.getUserId() == Constants.USER_ID) {
                    // Passes the current nickname and group id. The new value comes back through
                    // onActivityResult.
                    bundle.putString("nickName", user.getGroupNickName());
                    bundle.putInt("groupId", user.getGroupId());
                    intent.setClass(this, GroupNickChangeActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, CHANGE_GROUP_NICK);
                }
                break;
        }
    }

    /**
     * 进行踢出群或者删除好友
     */
    private void opreateBaseRole() {
        // Mode 2 removes the person from the group. Every other mode offers to delete otherId as a
        // friend.
        if (operateType == 2) {
            createExitDialog();
        } else {
            createCancelFriendDialog(otherId);
        }
    }

    /**
     * 踢出
     */
    private void moveOutGroup() {
        // Posts groupId and delUserId as the moJson body. The reply arrives in handleMessage as
        // getMoveOutGroup.
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("groupId", user.getGroupId());
        paramsMap.put("delUserId", user.getUserId());
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("moJson",
                JsonBuildUtils.getConsMapJson("http://api.example/05/18", paramsMap, this));
        HttpNewUtils httpNewUtils = new HttpNewUtils(
                GroupPersonCardActivity.this, requestParams, "http://api.example/05/18", R.id.getMoveOutGroup, handler,
                new TypeReference<ResponseResult<String>>() {
                });
        httpNewUtils.httpPost();
    }

    /**
     * Updates only the label, from the "returnValue" extra, on RESULT_OK for the nickname request.
     * user's stored nickname is not changed.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == CHANGE_GROUP_NICK) {
            String value = data.getExtras().getString("returnValue");
            // 修改群昵称
            group_nick_tv.setText(value);
        }
    }

    /**
     * 踢出群聊dialog
     */
    public void createExitDialog() {
        // Confirmation dialog shown before kicking the member.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("踢出成员");
        builder.setMessage("踢出该成员将失去与他的联系，确定踢出吗？");
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 踢出
                        dialog.dismiss();
                        // The request is sent only after "confirm"; "cancel" just dismisses.
                        moveOutGroup();
                    }
                });
        builder.create().show();
    }

    /**
     * 删除好友dialog
     */
    public void createCancelFriendDialog(final String requestId) {
        // Confirmation dialog shown before deleting requestId as a friend.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("解散好友");
        builder.setMessage("确定解除好友关系吗？");
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            // This runs on the click thread. It removes the contact from the chat
                            // server first and then from the local friends table. Any exception
                            // shows the failure toast and leaves the card open, even if the first
                            // step already succeeded.
                            EMContactManager.getInstance().deleteContact(
                                    requestId);
                            FriendsDbHelper.getInstance(context).deleteFriends(
                                    requestId, userId);
                            ToastUtil.show(context, "删除好友成功");
                            GroupPersonCardActivity.this.finish();
                        } catch (Exception e) {
                            ToastUtil.show(context, "删除好友失败");
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * 是否是好友
     */
    public boolean isFriends(String otherId) {
        // A friend is a FriendsBean row whose isfrom is the current userId and whose userId is the
        // other id. The method returns true when such a row exists.
        WhereBuilder wb = WhereBuilder.b("isfrom", "=", userId).and("userId",
                "=", otherId);
        FriendsBean friendsBean = DBHelper.getInstance(context)
                .getFirstByQuery(FriendsBean.class, wb);
        if (friendsBean != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取该成员所在的群组成员列表
     */
    private void requestGroupMemberList(String groupId) {
        // Sends only groupId. The reply carries teachers, users and the group id to handleMessage.
        RequestParams requestParams = new RequestParams();
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("groupId", groupId);
        requestParams.addBodyParameter("moJson",
                JsonBuildUtils.getConsMapJson("http://api.example/05/13", paramsMap, this));
        HttpNewUtils httpNewUtils = new HttpNewUtils(this, requestParams, "http://api.example/05/13",
                R.id.getGroupMemberList, handler,
                new TypeReference<ResponseResult<AllClassMembers>>() {
                });
        httpNewUtils.httpPost();
    }

    /**
     * Finds the current user first, then the target. canBeMove is true only when your grade is
     * strictly higher. Example: master (3) over manager (2) gives true; manager over manager gives
     * false. The target also receives your group id. The method returns null if either person is
     * absent.
     */
    private UserInfoBeans getUserFromMemberList(List<UserInfoBeans> memberList, String otherId) {
        UserInfoBeans currentUser = null;
        for (UserInfoBeans userInfoBeans : memberList) {
            if (userInfoBeans.getUserId() == Constants.USER_ID) {
                currentUser = userInfoBeans;
                break;
            }
        }
        if (currentUser != null) {
            for (UserInfoBeans userInfoBeans : memberList) {
                if (otherId.equals(userInfoBeans.getUserId() + "")) {
                    if (currentUser.getGrade() > userInfoBeans.getGrade()) {
                        userInfoBeans.setCanBeMove(true);
                    } else {
                        userInfoBeans.setCanBeMove(false);
                    }
                    userInfoBeans.setGroupId(currentUser.getGroupId());
                    return userInfoBeans;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * 根据管理员、群主身份设置成员等级
     */
    public void setGradeLevel(UserInfoBeans userInfoBeans) {
        // 设置等级
        if (userInfoBeans.getIsManager().equals("1")) {
            // Manager is checked before master, so a member flagged as both gets 2 instead of 3.
            // Masters get 3 and everyone else gets 1.
            userInfoBeans.setGrade(2);
        } else if (userInfoBeans.getIsMaster().equals("1")) {
            userInfoBeans.setGrade(3);
        } else {
            userInfoBeans.setGrade(1);
        }
    }

    /**
     * 获取聊天对象的个人信息
     */
    private void getChatPersonInfo(String otherId) {
        // isCurUser "0" asks for the info of the given userId.
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("isCurUser", "0");
        paramsMap.put("userId", otherId);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("moJson",
                JsonBuildUtils.getConsMapJson("http://api.example/04/1", paramsMap, this));
        HttpNewUtils httpNewUtils = new HttpNewUtils(this, requestParams, "http://api.example/04/1",
                R.id.getSinpleInfo, handler,
                new TypeReference<ResponseResult<UserInfoBeans>>() {
                });
        httpNewUtils.httpPost();
    }

    /**
     * 按账号搜索用户
     */
    private void searchPersonInfo(String phone) {
        // The searched value is sent as the "account" parameter.
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("account", phone);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("moJson",
                JsonBuildUtils.getConsMapJson("http://api.example/06/3", paramsMap, this));
        HttpNewUtils httpNewUtils = new HttpNewUtils(
                GroupPersonCardActivity.this, requestParams, "http://api.example/06/3",
                R.id.getSearchFriend, handler,
                new TypeReference<ResponseResult<UserInfoBeans>>() {
                });
        httpNewUtils.httpPost();
    }

    /**
     * 添加contact
     *
     * @param requestId
     */
    public void addContact(final String requestId) {
        // Adding yourself is refused through the AlertDialog activity, and no request is sent.
        if (requestId.equals(userId)) {
            startActivity(new Intent(this, AlertDialog.class).putExtra("msg",
                    "不能添加自己"));
            return;
        }

        // The progress dialog cannot be dismissed by touching outside it. Both branches below
        // close it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在发送请求...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The contact request runs on a new thread. Toasts, dialog dismissal and the database
        // write are posted back with runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMContactManager.getInstance().addContact(requestId,
                            "加个好友呗");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "发送请求成功,等待对方验证",
                                    Toast.LENGTH_LONG).show();
                            // Saves the outgoing invite as unread and not accepted, with comes
                            // "1", copying the person's details from user.
                            InviteMsgBean inviteMsgBean = new InviteMsgBean();
                            inviteMsgBean.setReason("加个好友呗");
                            inviteMsgBean.setUserId(user.getUserId() + "");
                            inviteMsgBean.setIsfrom(userId);
                            inviteMsgBean.setIsRead("0");
                            inviteMsgBean.setIsAccept("0");
                            inviteMsgBean.setComes("1");
                            inviteMsgBean.setAvatar(user.getAvatar());
                            inviteMsgBean.setMobile(user.getMobile());
                            inviteMsgBean.setUserName(user.getRealName());
                            inviteMsgBean.setRealName(user.getRealName());
                            MsgDbHelper.getInstance(context).saveInviteMsg(
                                    inviteMsgBean);
                        }
                    });
                } catch (final Exception e) {
                    // Any exception from the request closes the progress dialog and shows a
                    // failure toast. No invite record is saved.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "请求添加好友失败",
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

}

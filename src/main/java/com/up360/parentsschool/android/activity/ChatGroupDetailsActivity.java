/*
 * Shows a chat group's details and lets the user rename it, open the member and card screens,
 * clear chat history, mute the group and quit or dismiss it. Data arrives asynchronously:
 * getGroupInfo posts a request, and the shared handler delivers the typed reply to handleMessage,
 * which stores the first returned GroupBean and fills the views. The actions in onClick read that
 * groupBean, so those clicks are ignored until it has loaded. The mute toggle keeps a JSON list of
 * chat group ids in shared preferences and copies it into the chat options. Static flags pass
 * change notices between screens: isChange triggers a reload on resume, and a successful quit sets
 * flags read by other screens.
 */
package com.up360.parentsschool.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.adapter.AdapterBase;
import com.up360.newschool.android.bean.GroupBean;
import com.up360.newschool.android.bean.ResponseResult;
import com.up360.newschool.android.fragment.MineFragment;
import com.up360.newschool.android.utils.Constants;
import com.up360.newschool.android.utils.HttpNewUtils;
import com.up360.newschool.android.utils.JsonBuildUtils;
import com.up360.newschool.android.utils.StringUtils;
import com.up360.newschool.android.utils.ToastUtil;
import com.up360.newschool.android.utils.ViewHolderUtils;
import com.up360.newschool.android.view.CircleImageView;
import com.up360.newschool.android.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 群资料详情页面
 * 
 */
public class ChatGroupDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "GroupDetailsActivity";
	/**
	 * Set when the group data should be fetched again; onResume reloads once and then clears it,
	 * so each change causes a single reload.
	 */
	public static boolean isChange = false;
	private GridAdapter gridAdapter;
	private GroupBean groupBean;
	private String groupId;
	private EMChatOptions chatOptions;
	/**
	 * Becomes true after a successful quit or dismissal, just before this screen finishes; nothing
	 * in this class resets it.
	 */
	public static boolean isSignOut = false;
	@ViewInject(R.id.pics_gridview)
	GridView pics_gridview;
	@ViewInject(R.id.group_member_layout)
	RelativeLayout group_member_layout;
	@ViewInject(R.id.group_card_layout)
	RelativeLayout group_card_layout;
	@ViewInject(R.id.clear_all_history)
	RelativeLayout clear_all_history;
	@ViewInject(R.id.group_mum)
	TextView group_mum;
	@ViewInject(R.id.group_name)
	TextView groupName;
	@ViewInject(R.id.group_code)
	TextView group_code;
	@ViewInject(R.id.group_card)
	TextView group_card;
	@ViewInject(R.id.group_name_layout)
	RelativeLayout group_name_layout;
	@ViewInject(R.id.notify_message_btn)
	ToggleButton notify_message_btn;
	@ViewInject(R.id.btn_quit)
	Button btn_quit;
	@ViewInject(R.id.group_name_more_s)
	ImageView group_name_more_s;

	/**
	 * Request code checked in onActivityResult next to MOD_GROUP_NAME; a RESULT_OK reply with this
	 * code clears the group's conversation.
	 */
	private static final int REQUEST_CODE_CLEAR_ALL_HISTORY = 3;
	/**
	 * Request code for the rename screen; its reply is read from the returnValue extra.
	 */
	private int MOD_GROUP_NAME = 1;
	private String returnGroupName;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set and the views are injected before init(), so the annotated fields
		// exist before any later step uses them.
		setContentView(R.layout.activity_chat_group_details);
		ViewUtils.inject(this);
		setTitleText("群资料");
		init();
	};

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
        // Every action here needs the loaded group, so these clicks do nothing until
        // getGroupInfo's reply arrives.
        if(groupBean != null) {
            switch (v.getId()) {
                case R.id.group_name_layout:
                    if (groupBean.getIsMaster().equals("1") || isManager(groupBean)) {// 群主或管理员才可以修改群名称
                        bundle.putString("value", groupBean.getGroupName());
                        bundle.putInt("groupId", groupBean.getGroupId());
                        intent.setClass(this, GroupNameChangeActivity.class);
                        intent.putExtras(bundle);
                        // The new name comes back through onActivityResult with requestCode
                        // MOD_GROUP_NAME.
                        startActivityForResult(intent, MOD_GROUP_NAME);
                    }
                    break;
                case R.id.group_card_layout:
                    // The card screen gets operateType 2 and the group id as a string; userId is
                    // inherited, since this class declares none.
                    bundle.putInt("operateType", 2);
                    bundle.putString("groupId", groupBean.getGroupId() + "");
                    bundle.putString("userId", userId);
                    activityIntentUtils.turnToActivity(GroupPersonCardActivity.class, bundle);
                    break;
                case R.id.group_member_layout:
                    // Sends chatType 3 with the numeric group id and name; tapping an avatar in
                    // the grid sends the same extras.
                    bundle.putInt("chatType", 3);
                    bundle.putInt("groupId", groupBean.getGroupId());
                    bundle.putString("groupName", groupBean.getGroupName());
                    activityIntentUtils.turnToActivity(GroupMemberListActivity.class, bundle);
                    break;
                case R.id.clear_all_history:
                    createClearDialog();
                    break;
                case R.id.btn_quit:
                    createQuitDialog();
                    break;
                default:
                    break;
            }
        }
	}

	/**
	 * Returns true only when the managers list exists and contains the current user id, which is
	 * converted to a string for the lookup; a null list means the user is not a manager.
	 */
	private boolean isManager(GroupBean groupBean) {
		List<String> managers = groupBean.getManagers();
		if(managers != null){
			String userId = Constants.USER_ID+"";
			 if(managers.contains(userId)){
				 return true;
			 }
		}
		return false;
	}

	protected void onResume() {
		super.onResume();
		// Reloads only when another screen has flagged a change, then clears the flag so later
		// resumes skip the request.
		if (isChange) {
			getGroupInfo(groupId);
			isChange = false;
		}
	};

	public void createQuitDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("退出该群");
		builder.setMessage("退出该群将失去与大家的联系，确定退出吗？");
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The dialog is dismissed first, then the quit request is sent;
						// handleMessage handles the reply under getQuitGroup.
						quitGroup();
					}
				});
		builder.create().show();
	}

	public void createClearDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("清除缓存");
		builder.setMessage("确定要清除聊天记录吗？");
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Clears the conversation stored under the group's chat id, not under its
						// numeric group id.
						EMChatManager.getInstance().clearConversation(groupBean.getHxGroupId());
					}
				});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful returns are handled, so a cancelled rename leaves the name and the flags
		// unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == MOD_GROUP_NAME) {
				// The returned name goes into the bean and the name view, and GroupsListActivity
				// is flagged to refresh.
				returnGroupName = data.getExtras().getString("returnValue");
				if (groupBean != null) {
					groupBean.setGroupName(returnGroupName);
				}
				groupName.setText(StringUtils.getStringLength(returnGroupName, 8));
				GroupsListActivity.isChange = true;
			} else if(requestCode == REQUEST_CODE_CLEAR_ALL_HISTORY){
				EMChatManager.getInstance().clearConversation(groupBean.getHxGroupId());
			}
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case R.id.getGroupInfo:
			// Result 1 means success; only the first bean is used, because the request sent a
			// single group id.
			ResponseResult<List<GroupBean>> groupResult = (ResponseResult<List<GroupBean>>) msg.obj;
			if(groupResult.getResult() == 1){
				List<GroupBean> groupBeanList = groupResult.getData();
				if(groupBeanList != null && groupBeanList.size()>0){
					groupBean = groupBeanList.get(0);
					groupName.setText(StringUtils.getStringLength(groupBean.getGroupName(), 8));
					// The avatar list is padded to the member count before it replaces the grid
					// contents; see getGroupImage.
					gridAdapter.clearTo(getGroupImage(groupBean.getAvatars(),groupBean.getUserCount()));
					group_mum.setText(groupBean.getUserCount() + "人");
					group_code.setText(groupBean.getGroupId() + "");
					group_card.setText(StringUtils.getStringLength(groupBean.getGroupNickName(), 8));
					// setChecked fires the change listener; the contains guards in openGroupNotify
					// then keep the saved list unchanged.
					notify_message_btn.setChecked(getIngoreGroupList().contains(groupBean.getHxGroupId()));
					// An isMaster value of "1" marks the owner, whose button dismisses the group;
					// everyone else only leaves it.
					if(groupBean.getIsMaster().equals("1")){
						btn_quit.setText("解散该群");
					}else {
						btn_quit.setText("退出该群");
					}
					// The arrow beside the name appears only for users who may rename the group,
					// using the same check as onClick.
					if(groupBean.getIsMaster().equals("1")||isManager(groupBean)) {
						group_name_more_s.setVisibility(View.VISIBLE);
					} else {
						group_name_more_s.setVisibility(View.INVISIBLE);
					}
				}
			}else if(groupResult.getResult() == 0 && groupResult.getMsg().equals("")){
				ToastUtil.show(this, "请求群信息异常");
			}
			break;
		case R.id.getQuitGroup:
			ResponseResult<String> result = (ResponseResult<String>) msg.obj;
			// On success, the toast wording depends on the owner check, the list and profile
			// screens are flagged to refresh, and this screen closes; a failed reply does nothing.
			if(result.getResult() == 1) {
				if (groupBean.getIsMaster().equals("1")) {
					ToastUtil.show(this, "解散成功");
				} else {
					ToastUtil.show(this, "退出成功");
				}
				GroupsListActivity.isChange = true;
				MineFragment.isUserInfoChange = true;
				isSignOut = true;
			    finish();
			}
		default:
			break;
		}
		return false;
	}

	@Override
	protected void loadViewLayout() {
		groupId = getIntent().getStringExtra("groupId");
		gridAdapter = new GridAdapter(ChatGroupDetailsActivity.this);
		pics_gridview.setAdapter(gridAdapter);
		// Tapping any avatar opens the full member list.
		pics_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Bundle b = new Bundle();
				b.putInt("chatType", 3);
				b.putInt("groupId", groupBean.getGroupId());
				b.putString("groupName", groupBean.getGroupName());
				activityIntentUtils.turnToActivity(GroupMemberListActivity.class,b);
			}
		});
		// A fully transparent color replaces the grid's default press highlight.
		pics_gridview.setSelector(new ColorDrawable(0));
	}

	@Override
	protected void setListener() {
		group_card_layout.setOnClickListener(this);
		group_member_layout.setOnClickListener(this);
		clear_all_history.setOnClickListener(this);
		group_name_layout.setOnClickListener(this);
		btn_quit.setOnClickListener(this);
		notify_message_btn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked means the group is on the not-notify list, which holds chat group ids.
						if (groupBean != null) {
							// This guard skips changes that fire before the group has loaded, when
							// there is no chat id to record.
							openGroupNotify(groupBean.getHxGroupId(), isChecked);
						}
					}
				});
	}

	@Override
	protected void initData() {
		// Group info is requested first; chatOptions, which openGroupNotify writes to, is read
		// straight after.
		groupId = getIntent().getStringExtra("groupId");
		setTitleText("群资料");
		getGroupInfo(groupId);
		chatOptions = EMChatManager.getInstance().getChatOptions();
	}

	/**
	 * 加载当前编辑的群资料
	 * 
	 * @param groupId
	 */
	private void getGroupInfo(String groupId) {
		// The body is a map with a one-element groupIds list and avatarCount 6, serialized into
		// the moJson parameter; the reply is parsed as a list of GroupBean and posted to handler
		// under getGroupInfo.
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		List<String> groupIds = new ArrayList<String>();
		groupIds.add(groupId);
		paramsMap.put("groupIds", groupIds);
		paramsMap.put("avatarCount", 6);
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("moJson",
				JsonBuildUtils.getConsMapJson("http://service.example/05/1", paramsMap, this));
		HttpNewUtils ht = new HttpNewUtils<ResponseResult<List<GroupBean>>>(
				this, requestParams, "http://service.example/05/1",
				R.id.getGroupInfo, handler,
				new TypeReference<ResponseResult<List<GroupBean>>>() {
				});
		ht.httpPost();
	}
	
	private void quitGroup(){
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		// Only the numeric group id is sent; the reply is parsed as a string result and delivered
		// under getQuitGroup.
		paramsMap.put("groupId", groupBean.getGroupId());
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("moJson",
				JsonBuildUtils.getConsMapJson("http://service.example/05/12", paramsMap, this));
		HttpNewUtils ht = new HttpNewUtils<ResponseResult<String>>(
				this, requestParams, "http://service.example/05/12",
				R.id.getQuitGroup, handler,
				new TypeReference<ResponseResult<String>>() {
				});
		ht.httpPost();
	}


	/**
	 * 设置群组是否接收消息提示
	 * 
	 * @param open
	 */
	public void openGroupNotify(String groupId, boolean open) {
		// Reads the saved list, adds or removes the id without creating duplicates, pushes the
		// list to the chat options and saves it back as JSON. For example, a saved [a] with open
		// true for b becomes [a, b], and a second call with open false for b returns it to [a].
		List<String> listIgnoreGroupIds = getIngoreGroupList();
		if (listIgnoreGroupIds != null) {
			if (open) {
				if (!listIgnoreGroupIds.contains(groupId)) {
					listIgnoreGroupIds.add(groupId);
				}
			} else {
				if (listIgnoreGroupIds.contains(groupId)) {
					listIgnoreGroupIds.remove(groupId);
				}
			}
			chatOptions.setReceiveNotNoifyGroup(listIgnoreGroupIds);
		}

		sharedPreferencesUtils.putStringValues(
				Constants.SHARED_KEY_NOT_NOTIFY_GROUP,
				JSON.toJSONString(listIgnoreGroupIds));
	}

	private List<String> getIngoreGroupList() {
		// 从sharedpre中取值
		String groupIdsStr = sharedPreferencesUtils.getStringValues(
				Constants.SHARED_KEY_NOT_NOTIFY_GROUP, "def");
		// "def" is the default when nothing is stored; it and the literal "null" both give an
		// empty list, and any other value is parsed as a JSON string array.
		List<String> listIgnoreGroupIds = new ArrayList<String>();

		if (!"def".equals(groupIdsStr) && !"null".equals(groupIdsStr)) {
			listIgnoreGroupIds = JSON.parseObject(groupIdsStr,
					new TypeReference<List<String>>() {
					});
		}

		return listIgnoreGroupIds;
	}

	/**
	 * Grid of member avatar URLs; clearTo replaces all of its items when group info arrives.
	 */
	private class GridAdapter extends AdapterBase<String> {

		public GridAdapter(Context con) {
			super(con);
		}

		@Override
		protected View getExView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated only when no recycled one is passed in; every view then gets
			// fixed 80 by 80 pixel layout params and loads the image at its position's URL.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_gridview_image, null);
			}
			CircleImageView image = ViewHolderUtils.get(convertView, R.id.image);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(80, 80);
			image.setLayoutParams(lp);
			String url = getItem(position);
			bitmapUtils.display(image,url);
			return convertView;
		}

	}

	/**
	 * Appends placeholder entries until the list holds at least num items and returns that same
	 * list, creating a new one if it is null. With 2 avatars and a user count of 5, three
	 * placeholders are added to fill five cells; a list already at or above num is returned
	 * unchanged.
	 */
	private List<String> getGroupImage(List<String> picsList,int num){
			if(picsList==null){
				picsList = new ArrayList<String>();
			}
		while(picsList.size()<num){
			picsList.add("http://123");
		}
		return picsList;
	}
}

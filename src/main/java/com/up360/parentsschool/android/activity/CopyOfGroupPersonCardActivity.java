/*
 * Shows one group member's card from a UserInfoBeans passed in the launching intent, and offers
 * chat, call, SMS, nickname editing and removal from the group. initData decides what is visible
 * by comparing the member with Constants.USER_ID and by the member's canBeMove flag. Removal goes
 * through a confirm dialog, then moveOutGroup posts a request whose response comes back to
 * handleMessage under R.id.getMoveOutGroup. Nickname editing starts GroupNickChangeActivity for a
 * result, and onActivityResult writes the returned name into the label.
 */
package com.up360.parentsschool.android.activity;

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

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.bean.ResponseResult;
import com.up360.newschool.android.bean.UserInfoBeans;
import com.up360.newschool.android.utils.Constants;
import com.up360.newschool.android.utils.HttpNewUtils;
import com.up360.newschool.android.utils.JsonBuildUtils;
import com.up360.newschool.android.utils.ToastUtil;
import com.up360.newschool.android.utils.Utils;
import com.up360.newschool.android.view.CircleImageView;
import com.up360.newschool.android.view.CustomDialog;

import java.util.HashMap;

public class CopyOfGroupPersonCardActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Request code for the nickname editor; onActivityResult matches on it to pick up the new
	 * name.
	 */
	private int CHANGE_GROUP_NICK = 1;
	/**
	 * Set once in initData from the intent extra and read by every click branch and by
	 * moveOutGroup, so it must be set before any listener fires.
	 */
	private UserInfoBeans user;
	@ViewInject(R.id.head_image_view)
	CircleImageView head_image_view;
	@ViewInject(R.id.bottom_layout)
	LinearLayout bottom_layout;
	@ViewInject(R.id.phone_tv)
	TextView phone_tv;
	@ViewInject(R.id.group_nick_tv)
	TextView group_nick_tv;
	@ViewInject(R.id.btn_chat)
	Button btn_chat;
	@ViewInject(R.id.btn_message)
	Button btn_message;
	@ViewInject(R.id.btn_move)
	Button btn_move;
	@ViewInject(R.id.btn_call)
	Button btn_call;
	@ViewInject(R.id.img_more)
	ImageView img_more;

	@ViewInject(R.id.group_nick_layout)
	RelativeLayout group_nick_layout;
	@ViewInject(R.id.move_layout)
	RelativeLayout move_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case R.id.getMoveOutGroup:
			ResponseResult<String> result=(ResponseResult<String>)msg.obj;
			// A result of 1 counts as success; any other value shows the server's msg text and
			// keeps the screen open.
			if(result.getResult()==1){
				ToastUtil.show(this, "踢出成功");
				// Raises the public static isChange flags of three other activities before closing
				// this card, so those screens can tell that group membership has changed.
				GroupMemberListActivity.isChange=true;
				GroupsListActivity.isChange=true;
				ChatGroupDetailsActivity.isChange=true;
				finish();
			}else{
				ToastUtil.show(this, "提示:"+result.getMsg());
			}
			break;

		default:
			break;
		}
		return false;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_group_person_details);
		// Injection must follow setContentView so the @ViewInject fields resolve against the
		// inflated layout; initData and setListener then use those fields.
		ViewUtils.inject(this);
	}

	@Override
	protected void initData() {
		// The launching intent must carry a serializable UserInfoBeans under "user", because
		// getUserId is called on it right away.
		user = (UserInfoBeans) getIntent().getSerializableExtra("user");
		// On the user's own card the bottom bar is hidden and the more icon is shown; any other
		// member gets the bottom bar instead.
		if(user.getUserId()==Constants.USER_ID){
			bottom_layout.setVisibility(View.GONE);
			img_more.setVisibility(View.VISIBLE);
		}else{
			bottom_layout.setVisibility(View.VISIBLE);
			img_more.setVisibility(View.GONE);
		}
		// The move row appears only when the passed member is marked movable.
		if(user.isCanBeMove()){
			move_layout.setVisibility(View.VISIBLE);
		}else{
			move_layout.setVisibility(View.GONE);
		}
		setTitleText("群名片");
		bitmapUtils.display(head_image_view, user.getAvatar());
		phone_tv.setText(user.getMobile());
		group_nick_tv.setText(user.getGroupNickName());
	}

	@Override
	protected void setListener() {
		btn_chat.setOnClickListener(this);
		btn_message.setOnClickListener(this);
		btn_call.setOnClickListener(this);
		group_nick_layout.setOnClickListener(this);
		btn_move.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// A fresh bundle and intent are built on every click, and only the branches that launch a
		// screen fill them.
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_move:
			createExitDialog();
			break;
		case R.id.group_nick_layout:
			// Only the user's own card can edit the nickname; tapping the row on another member's
			// card does nothing.
			if(user.getUserId()==Constants.USER_ID){
				bundle.putString("nickName", user.getGroupNickName());
				bundle.putInt("groupId", user.getGroupId());
				intent.setClass(this, GroupNickChangeActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, CHANGE_GROUP_NICK);
			}
			break;
		case R.id.btn_chat:
			// Bundle keys match by exact string, so spellings such as conversavtionName must stay
			// as they are for the receiving screen to find them.
			bundle.putString("userId", ""+user.getUserId());
			bundle.putString("conversavtionName", user.getRealName());
			bundle.putInt("chatType", 1);
			bundle.putString("toConversavtionName", user.getRealName());
			bundle.putString("toAvatar", user.getAvatar());
			activityIntentUtils.turnToActivity(ChatActivity.class, bundle);
			break;
		case R.id.btn_call:
			Utils.callPhone(context, user.getMobile());
			break;
		case R.id.btn_message:
			// smsBody is an inherited field and is sent as the prefilled message text.
			Utils.sendSMS(context, user.getMobile(), smsBody);
			break;
		default:
			break;
		}
	}
	 
	/**
	 * Sends the group id and the member's id as delUserId, wrapped into a single moJson body
	 * parameter, and returns without waiting; the response reaches handleMessage through the
	 * inherited handler.
	 */
	private void moveOutGroup(){
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("groupId", user.getGroupId());
		paramsMap.put("delUserId", user.getUserId());
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("moJson", JsonBuildUtils.getConsMapJson("http://mobile.app.example/05/18", paramsMap, this));
        HttpNewUtils<ResponseResult<String>> httpNewUtils=new HttpNewUtils<>(this, requestParams, "http://mobile.app.example/05/18", R.id.getMoveOutGroup, handler, new TypeReference<ResponseResult<String>>(){});
	    httpNewUtils.httpPost();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the nickname editor updates the label; a cancel leaves the old
		// nickname shown.
		if (resultCode == RESULT_OK) { 
			if (requestCode == CHANGE_GROUP_NICK) {
				String nickName = data.getExtras().getString("returnValue");
				group_nick_tv.setText(nickName);
			}
		}
	}
	
	
	/**
	 * Only the positive button calls moveOutGroup; the negative button just closes the dialog, so
	 * nothing is sent unless the user confirms.
	 */
	public void createExitDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("踢出成员");
		builder.setMessage("踢出该成员将失去与他的联系，确定踢出吗？");
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					     dialog.dismiss(); 
					     moveOutGroup();
					}
				});
		builder.create().show();
	}
}

/*
 * Shows one chat contact's avatar and real name and lets the user clear the chat history with
 * them. initData reads the userId extra and posts a profile request, and handleMessage receives
 * the typed reply and fills in the avatar and the title. The clear dialog uses the same userId as
 * the conversation key.
 */
package com.up360.parentsschool.android.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.TypeReference;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.bean.ResponseResult;
import com.up360.newschool.android.bean.UserInfoBeans;
import com.up360.newschool.android.utils.HttpNewUtils;
import com.up360.newschool.android.utils.JsonBuildUtils;
import com.up360.newschool.android.utils.ToastUtil;
import com.up360.newschool.android.view.CircleImageView;
import com.up360.newschool.android.view.CustomDialog;

import java.util.HashMap;

@SuppressLint("NewApi")
public class ChatPersonDetailActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.head_image_view)
	CircleImageView head_image_view;
	@ViewInject(R.id.clear_all_history)
	RelativeLayout clear_all_history;
	private String userId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case R.id.getSinpleInfo: {
			ResponseResult<UserInfoBeans> userResult = (ResponseResult<UserInfoBeans>) msg.obj;
			// Result 1 shows the avatar and puts the real name in the title; any other result
			// shows the server's message as a toast.
			if (userResult.getResult() == 1) {
				UserInfoBeans userInfoBeans = userResult.getData();
				bitmapUtils.display(head_image_view, userInfoBeans.getAvatar());
				setTitleText(userInfoBeans.getRealName());
			} else {
				ToastUtil.show(this, userResult.getMsg());
			}
		}
			break;
		default:
			break;
		}
		return false;
	}

	private void getChatPersonInfo() {
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		// The body carries isCurUser "0" and the contact's userId, serialized into moJson; the
		// reply is posted to handler under getSinpleInfo.
		paramsMap.put("isCurUser", "0");
		paramsMap.put("userId", userId);
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("moJson",
				JsonBuildUtils.getConsMapJson("http://service.example/04/1", paramsMap, this));
		HttpNewUtils ht = new HttpNewUtils<ResponseResult<UserInfoBeans>>(this, requestParams,
				"http://service.example/04/1", R.id.getSinpleInfo, handler,
				new TypeReference<ResponseResult<UserInfoBeans>>() {
				});
		ht.httpPost();
	}

	@Override
	protected void loadViewLayout() {
		// setContentView must come before ViewUtils.inject, because injection finds the annotated
		// views in the inflated layout.
		setContentView(R.layout.activity_person_details);
		ViewUtils.inject(this);
	}

	@Override
	protected void initData() {
		// The intent's userId is used both for the profile request and as the conversation key
		// when history is cleared.
		userId = this.getIntent().getStringExtra("userId");
		getChatPersonInfo();
	}

	@Override
	protected void setListener() {
		clear_all_history.setOnClickListener(this);
	}

	public void createClearDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("清除缓存");
		builder.setMessage("确定要清除聊天记录吗？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The conversation under the contact's userId is cleared only after the user
				// confirms; cancel just closes the dialog.
				EMChatManager.getInstance().clearConversation(userId);
			}
		});
		builder.create().show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_all_history:
			createClearDialog();
			break;
		default:
			break;
		}
	}

}

/*
 * Lets the user edit their nickname within a group. initData fills the field from the "nickName"
 * extra and reads groupId, the right tab button triggers onClick, and modGroupNick validates and
 * posts the change. On success handleMessage returns the new nickname, sets
 * ChatGroupDetailsActivity.isChange and finishes.
 */
package com.up360.parentsschool.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.bean.ResponseResult;
import com.up360.newschool.android.bean.UserInfoBeans;
import com.up360.newschool.android.utils.HttpNewUtils;
import com.up360.newschool.android.utils.InputValidateUtils;
import com.up360.newschool.android.utils.JsonBuildUtils;
import com.up360.newschool.android.utils.ToastUtil;

import java.util.HashMap;

public class GroupNickChangeActivity extends BaseActivity implements View.OnClickListener{
	
	private int groupId;
	private String groupNickName;
	@ViewInject(R.id.group_nick_edit)
	private EditText group_nick_edit;
	private TextView saveBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and injection happen here, before init(), so loadViewLayout is left empty;
		// group_nick_edit stays null until inject runs.
		setContentView(R.layout.activity_group_nick_change);
		ViewUtils.inject(this);
		init();
	}
	
	public void modGroupNick(String nickName, int groupId) {
		if ("".equals(nickName)) {
			ToastUtil.show(this, "请输入群昵称");
		} else if(!InputValidateUtils.isChinese(nickName)){
			ToastUtil.showToast(this, "昵称只能包含中文");
		}else if (nickName.length() > 15) {
			ToastUtil.showToast(this, "昵称长度不能超过15个字");
		}  else {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("groupNickName", nickName);
			paramsMap.put("groupId", groupId);
			String upjson = JsonBuildUtils.getConsMapJson("http://mobile.app.example/05/15", paramsMap, this);
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("moJson", upjson);
			HttpNewUtils httpNewUtils = new HttpNewUtils<ResponseResult<UserInfoBeans>>(this, requestParams, "http://mobile.app.example/05/15", R.id.getModGroupNick, handler, new TypeReference<ResponseResult<UserInfoBeans>>() {
			});
			httpNewUtils.httpPost();
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		Intent data = new Intent();
		switch (msg.what) {
		case R.id.getModGroupNick:
			ResponseResult<UserInfoBeans> nickResult = (ResponseResult<UserInfoBeans>) msg.obj;
			// Result 1 returns the nickname under "returnValue" and sets the details screen's
			// static isChange before finishing. Result 0 shows the server message, and any other
			// code gives no feedback.
			if (nickResult.getResult() == 1) {
				data.putExtra("returnValue", nickResult.getData().getGroupNickName());
				setResult(RESULT_OK, data);
				ChatGroupDetailsActivity.isChange=true;
				finish();
			} else if (nickResult.getResult() == 0) {
				ToastUtil.show(this, nickResult.getMsg());
			}
			break;
		}
		return false;
	}
	
	@Override
	protected void loadViewLayout() {
		
	}

	@Override
	protected void setListener() {
		saveBtn = getTabRightButton();
		saveBtn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		setTitleText("我在本群的昵称");
		Bundle bundle = getIntent().getExtras();
		groupNickName = bundle.getString("nickName");
		// Bundle.getInt yields 0 if the extra is missing, while getExtras() itself must be
		// non-null.
		groupId = bundle.getInt("groupId");
		group_nick_edit.setText(groupNickName);
		saveBtn.setText(R.string.save);
	}

	@Override
	public void onClick(View v) {
		String nickName=group_nick_edit.getText().toString().trim();
		// Blank trimmed input is stopped here, so modGroupNick's own empty check only fires for
		// other callers.
		if("".equals(nickName)){
			group_nick_edit.setFocusable(true);
			ToastUtil.showToast(this, "输入不能为空");
		}else{
			modGroupNick(nickName, groupId);
		}
	}
}

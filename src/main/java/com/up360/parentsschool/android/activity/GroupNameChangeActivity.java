/*
 * Lets the user rename a group. The field is prefilled from the "value" extra and the right tab
 * button saves. onClick trims and checks the input, modGroupName validates the length and posts
 * the request, and handleMessage returns the new name to the caller on success and closes the
 * screen.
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
import com.up360.newschool.android.bean.GroupBean;
import com.up360.newschool.android.bean.ResponseResult;
import com.up360.newschool.android.utils.HttpNewUtils;
import com.up360.newschool.android.utils.JsonBuildUtils;
import com.up360.newschool.android.utils.ToastUtil;

import java.util.HashMap;

public class GroupNameChangeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Filled by ViewUtils.inject in loadViewLayout and null until then. initData needs this field
	 * and also saveBtn, which setListener assigns.
	 */
	@ViewInject(R.id.group_name_edit)
	private EditText group_name_edit;
	private String value;
	private TextView saveBtn;
	private String returnValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void modGroupName(String groupName, int groupId) {
		// This repeats onClick's check, which already stops blank trimmed input.
		if ("".equals(groupName)) {
			ToastUtil.show(this, "请输入群名称");
		} else if (groupName.length() > 15) {
			ToastUtil.showToast(this, "群名称长度不能超过15个字");
		} else {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("groupName", groupName);
			paramsMap.put("groupId", groupId);
			String upjson = JsonBuildUtils.getConsMapJson("http://mobile.app.example/05/16", paramsMap, this);
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("moJson", upjson);
			HttpNewUtils httpNewUtils = new HttpNewUtils<ResponseResult<GroupBean>>(this, requestParams, "http://mobile.app.example/05/16", R.id.getModGroupName, handler, new TypeReference<ResponseResult<GroupBean>>() {
			});
			httpNewUtils.httpPost();
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		Intent data=new Intent();
		switch (msg.what) {
		case R.id.getModGroupName:
			ResponseResult<GroupBean> groupResult = (ResponseResult<GroupBean>) msg.obj;
			// Success hands the name the server stored back under "returnValue" with RESULT_OK.
			// Any other result code shows the server message and keeps the screen open.
			if(groupResult.getResult()==1){
				data.putExtra("returnValue",groupResult.getData().getGroupName());
				setResult(RESULT_OK,data);
				finish();
			}else{
				ToastUtil.show(this,groupResult.getMsg());
			}
			break;
		}
		return false;
	}
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_group_name_change);
		ViewUtils.inject(this);
	}

	@Override
	protected void setListener() {
		saveBtn = getTabRightButton();
		saveBtn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		setTitleText("群名称");
		value = getIntent().getExtras().getString("value");
		saveBtn.setText(R.string.save);
		group_name_edit.setText(value);
	}

	@Override
	public void onClick(View v) {
		String newGroupName = group_name_edit.getText().toString().trim();
		// Read from the intent on every click, defaulting to 0 when the extra is absent.
		int groupId = getIntent().getIntExtra("groupId", 0);
		if ("".equals(newGroupName)) {
			group_name_edit.setFocusable(true);
			ToastUtil.showToast(this, "输入不能为空");
		} else {
			modGroupName(newGroupName, groupId);
		}
	}
}

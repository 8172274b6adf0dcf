/*
 * Lists address-book users in a ListView through AdapterDemo, building the users in memory instead
 * of fetching them. init sets the title, attaches the adapter and fills it at once. The other
 * BaseActivity hooks are empty, and handleMessage ignores every message.
 */
package com.up360.parentsschool.android.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.adapter.AdapterDemo;
import com.up360.newschool.android.bean.UserInfoBeans;
import com.up360.newschool.android.view.LoadExceptionView;

import java.util.LinkedList;
import java.util.List;

/**
 * 通讯录
 */
public class HAddressBookActivity extends BaseActivity {
	@ViewInject(R.id.address_list_view)
	ListView address_list_view;
	private AdapterDemo adapterDemo;
	public LoadExceptionView loadExceptionView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addressbook_list);
		ViewUtils.inject(this);
		init();
	}
	@Override
	public void init() {
		setTitleText("通讯录");
		adapterDemo = new AdapterDemo(HAddressBookActivity.this);
		address_list_view.setAdapter(adapterDemo);
		requestAddressBook();
	}
	/**
	 * 生成示例通讯录数据
	 */
	private void requestAddressBook(){
		List<UserInfoBeans> userinfoList = new LinkedList<UserInfoBeans>();;
		// Builds ten users named demo0 to demo9 with realName demouser0 to demouser9; indices 0 to
		// 5 get user type "T" and 6 to 9 get "S", and all share one school name.
		for (int i = 0; i < 10; i++) {
			UserInfoBeans userinfo = new UserInfoBeans();
			userinfo.setUserName("demo"+i);
			userinfo.setRealName("demouser"+i);
			userinfo.setSchoolName("shcool");
			if(i>5) {userinfo.setUserType("S");}
			else userinfo.setUserType("T");
			userinfoList.add(userinfo);
		}
		adapterDemo.appendToList(userinfoList);
	}
	@Override
	protected void loadViewLayout() {
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}

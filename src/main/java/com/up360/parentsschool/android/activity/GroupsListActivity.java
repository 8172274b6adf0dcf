/*
 * Shows the user's groups fetched from the server and sends a tapped group to a screen chosen by
 * the "chatType" intent extra. requestGroupList posts the request. handleMessage takes the parsed
 * ResponseResult and fills the adapter or shows an empty or retry view. The item listener reads
 * chatType when a row is tapped. In modes 2 and 3 a title-bar button opens a dialog to join or
 * create a group, and a static isChange flag makes onResume fetch the list again once.
 */
package com.up360.parentsschool.android.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.adapter.DialogListviewAdapter;
import com.up360.newschool.android.adapter.GroupAdapter;
import com.up360.newschool.android.application.MyApplication;
import com.up360.newschool.android.bean.GroupBean;
import com.up360.newschool.android.bean.ResponseResult;
import com.up360.newschool.android.fragment.MineFragment;
import com.up360.newschool.android.utils.HttpNewUtils;
import com.up360.newschool.android.utils.JsonBuildUtils;
import com.up360.newschool.android.view.CustomDialog;
import com.up360.newschool.android.view.LoadExceptionView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupsListActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.list)
	private ListView groupListView;
	
	private GroupAdapter<GroupBean> groupAdapter;
	protected List<GroupBean> grouplist;
	/**
	 * Stays 0 when the extra is missing; 1, 2 and 3 pick the click target, and only 2 and 3 also
	 * enable the join/create menu and the longer empty-list text.
	 */
	private int chatType;
	/**
	 * Labels in the order the dialog's click listener expects: index 0 join, 1 create, 2 cancel.
	 */
	private ArrayList<String> dialogContentList = new ArrayList<String>();
	private ListView dialogListview ;
	private View dialogView;
	/**
	 * Static and public, so it outlives this instance; when true, the next onResume reloads the
	 * list, sets MineFragment.isUserInfoChange and resets the flag to false.
	 */
	public static boolean isChange = false;
	private TextView tabRightBtn;
	private String loadNull="当前没有群组";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_list);
		ViewUtils.inject(this);
		init();
	}
	

	public void back(View v){
		finish();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Runs for every message. The loading view is closed first, then the result code decides:
		// 1 is success and 100 shows a retry prompt. Any other code shows nothing and leaves the
		// adapter as it was.
		loadExceptionView.closeLoadExceptionView();
		ResponseResult<List<GroupBean>> bean = (ResponseResult<List<GroupBean>>) msg.obj;
		if(bean.getResult() == 1){
			grouplist=bean.getData();
			// A null or empty list empties the adapter, leaves the application's copy as it was and
			// shows the empty view.
			if(grouplist!=null&&grouplist.size()>0){
				groupAdapter.clearTo(grouplist);
				MyApplication myApplication = (MyApplication) getApplication();
				// The application-wide list is replaced only by a non-empty fetch.
				myApplication.groupBeansList = grouplist;
				saveGroupList(grouplist);
			}else{
				groupAdapter.clearTo(new ArrayList<GroupBean>());
				if(chatType==3||chatType==2){
					loadExceptionView.showLoadNullView(null, "你当前没有群组\n赶紧加入或者创建一个群组吧！");
				}else{
					loadExceptionView.showLoadNullView(null, loadNull);
				}
			}
		}else if(bean.getResult() == 100){
			loadExceptionView.showLoadNullView(null, "网络不给力，点击屏幕重新加载");
			// The activity becomes the empty view's click listener; in onClick both load_null and
			// load_fail call requestGroupList again.
			loadExceptionView.getLoadNullLayout().setOnClickListener(this);
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isChange){
			// grouplist is still null if no successful response has arrived yet.
			if(grouplist!=null){
				grouplist.clear();
			}
			requestGroupList();
			MineFragment.isUserInfoChange = true;
			isChange = false;
		}
	}
	
	@Override
	protected void loadViewLayout() {
		// The loading view and adapter must exist before the first fetch, since handleMessage uses
		// both.
		loadExceptionView = new LoadExceptionView(this);
		groupAdapter = new GroupAdapter<GroupBean>(this);
		groupListView.setAdapter(groupAdapter);
		//进入群聊
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				GroupBean group=groupAdapter.getList().get(position);
				Bundle bundle = new Bundle();
				// Mode 2 opens the chat with the group's hx id as a string, mode 1 the member list
				// with the numeric id, and mode 3 the group details with the numeric id turned
				// into a string; any other mode ignores the tap.
				if(chatType==2){
					bundle.putString("groupId",group.getHxGroupId());
					bundle.putInt("chatType", 2);
					bundle.putString("conversavtionName",group.getGroupName());
					activityIntentUtils.turnToActivity(ChatActivity.class, bundle);
				}else if(chatType==1){
					bundle.putInt("chatType", 1);
					bundle.putInt("groupId",group.getGroupId());
					bundle.putString("groupName", group.getGroupName());
					activityIntentUtils.turnToActivity(GroupMemberListActivity.class, bundle);
					
				}else if(chatType==3){
					bundle.putString("groupId", String.valueOf(group.getGroupId()));
					activityIntentUtils.turnToActivity(ChatGroupDetailsActivity.class, bundle);
				}
			}
		});
		requestGroupList();
	}
	
	private void requestGroupList(){
		RequestParams requestParams = new RequestParams();
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		ArrayList<Long> groupIds=new ArrayList<Long>();
		paramsMap.put("groupIds",groupIds);
		// The request body is one form field, "moJson", built from the service path and a map
		// whose "groupIds" entry is an empty list.
		requestParams.addBodyParameter("moJson", JsonBuildUtils.getConsMapJson("http://mobile.school.example/05/0",paramsMap, GroupsListActivity.this));
		// The anonymous TypeReference keeps the nested generic type so fastjson can parse data as
		// List<GroupBean>. handler is passed in for the response, which handleMessage reads from
		// msg.obj.
		HttpNewUtils<ResponseResult<List<GroupBean>>> httpNewUtils =new HttpNewUtils<ResponseResult<List<GroupBean>>>(GroupsListActivity.this, requestParams, "http://mobile.school.example/05/0", R.id.getGroupList, handler,new TypeReference<ResponseResult<List<GroupBean>>>(){});
		httpNewUtils.httpPost();
	}

	@Override
	protected void initData() {
		chatType=getIntent().getIntExtra("chatType",0);
		// Only modes 2 and 3 get the title-bar button and menu entries; every other mode is titled
		// as an address book.
		if(chatType==3||chatType==2){
			tabRightBtn=getTabRightButton();
			tabRightBtn.setBackgroundResource(R.drawable.tab_right_btn);
			tabRightBtn.setOnClickListener(this);
			dialogContentList.add("加入群组");
			dialogContentList.add("创建群组");
			dialogContentList.add("取消");
			setTitleText("我的群组");
		}else{
			setTitleText("通讯录");
		}
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.load_fail:
			requestGroupList();
			break;
		case R.id.load_null:
			requestGroupList();
			break;
		case R.id.title_bar_right_btn:
			createDialog();
			break;

		default:
			break;
		}
	}
	
	private void createDialog(){
			// A new view, adapter and dialog are built on each tap of the title-bar button.
			dialogView = this.inflater.inflate(R.layout.view_popup_list, null);	
			dialogListview = (ListView)dialogView.findViewById(R.id.view_popup_listview);
			DialogListviewAdapter adapter = new DialogListviewAdapter(context, dialogContentList);
			dialogListview.setAdapter(adapter);
			final CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle("更多");
			builder.setContentView(dialogView);
			builder.create().show();
			
			// The listener is attached after show() and closes the dialog through the builder; the
			// bundle stays empty and only the create screen receives it.
			dialogListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					Bundle bundle =new Bundle();
					if(position==0){
						activityIntentUtils.turnToActivity(MQueryGroupActivity.class);
						builder.dimiss();
					}else if(position==1){
						activityIntentUtils.turnToActivity(MCreateGroupActivity.class, bundle);
						builder.dimiss();
					}else if(position==2){
						builder.dimiss();
					}
				}
			});
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		
	}

}

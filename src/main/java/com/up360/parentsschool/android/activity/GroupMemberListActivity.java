/*
 * Shows a group's member list with a letter sidebar and live search, and opens either a member's
 * card or a private chat when a member is tapped, depending on chatType. initData posts the member
 * request, and handleMessage builds the list from the reply. It tags teachers with "★" and other
 * members with the first letter of their group nickname, assigns grade levels, marks whom the
 * current user outranks, counts and sorts members per header, and hands the list to the adapter.
 * memberList is the shared master list that search filters and that the adapter returns to. When
 * the static isChange flag is set, onResume clears the list and reloads it.
 */
package com.up360.parentsschool.android.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.http.RequestParams;
import com.up360.newschool.android.adapter.MemberAdapter;
import com.up360.newschool.android.bean.AllClassMembers;
import com.up360.newschool.android.bean.ResponseResult;
import com.up360.newschool.android.bean.UserInfoBeans;
import com.up360.newschool.android.utils.Constants;
import com.up360.newschool.android.utils.HttpNewUtils;
import com.up360.newschool.android.utils.JsonBuildUtils;
import com.up360.newschool.android.utils.ToastUtil;
import com.up360.newschool.android.view.ClearEditText;
import com.up360.newschool.android.view.LoadExceptionView;
import com.up360.newschool.android.view.Sidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

public class GroupMemberListActivity extends BaseActivity implements View.OnClickListener {
	private ListView listView;
	private ClearEditText query;
	private Sidebar sidebar;
	/**
	 * Static, so any class can set it; onResume reads it, clears memberList, re-requests the
	 * members and resets it to false.
	 */
	public static boolean isChange;
	/**
	 * Master list built by handleMessage and kept sorted by header. handleMessage only appends to
	 * it, so it has to be cleared before a reload or members are listed twice.
	 */
	private List<UserInfoBeans> memberList = new ArrayList<>();
	private MemberAdapter adapter;
	private int groupId;
	/**
	 * Read from the intent extra with default 0. On tap, 3 opens the member's card, 1 opens a
	 * private chat, and any other value makes taps do nothing.
	 */
	private int chatType;
	private ImageButton clearSearch;
	private String groupName;
	public LinearLayout queryLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member_list);
		init();
	}

	@Override
	protected void loadViewLayout() {
		loadExceptionView = new LoadExceptionView(this);
		listView = (ListView) findViewById(R.id.list);
		sidebar = (Sidebar) findViewById(R.id.sidebar);
		sidebar.setListView(listView);
		queryLayout = (LinearLayout) findViewById(R.id.search_layout);
		adapter = new MemberAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 如果是班群显示个人名片，如果是私信打开聊天窗口
				UserInfoBeans user = adapter.getList().get(position);
				Bundle bundle = new Bundle();
				if (chatType == 3) {
					bundle.putString("userId",user.getUserId() + "");
					bundle.putString("groupId",groupId + "");
					bundle.putInt("operateType", 2);
					activityIntentUtils.turnToActivity(GroupPersonCardActivity.class, bundle);
				} else if (chatType == 1) {
					if (user.getUserId() == Constants.USER_ID) {
						ToastUtil.show(GroupMemberListActivity.this, "不能和自己聊天");
					} else {
						bundle.putString("userId",user.getUserId() + "");
						bundle.putInt("chatType", 1); // 私信标志
						bundle.putString("conversavtionName", user.getRealName());
						bundle.putString("toConversavtionName", user.getRealName());
						bundle.putString("toAvatar", user.getAvatar());
						activityIntentUtils.turnToActivity(ChatActivity.class, bundle);
					}
				}
			}
		});
		query = (ClearEditText) findViewById(R.id.query);
		query.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus swaps the centered, blank field for a left-aligned one with a hint
				// and search icon and hides queryLayout. Losing focus re-centers the field and
				// removes the hint and icon.
				if (hasFocus) {
					query.setHint("搜索");
					Drawable leftSearch = getResources().getDrawable(R.drawable.search_bar_icon_normal);
					// A drawable needs bounds before setCompoundDrawables can draw it; its minimum
					// size is used here.
					leftSearch.setBounds(0, 0, leftSearch.getMinimumWidth(), leftSearch.getMinimumHeight());
					query.setCompoundDrawables(leftSearch, null, null, null);
					query.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					queryLayout.setVisibility(View.GONE);
				} else {
					query.setHint("");
					query.setGravity(Gravity.CENTER);
					query.setCompoundDrawables(null, null, null, null);
				}

			}
		});

		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString();
				// Whitespace-only text counts as empty and restores the full list, but the clear
				// button below still shows because it checks the raw length. A non-blank query is
				// matched untrimmed, so " a" only finds entries containing a space followed by a.
				if (str.trim().equals("")) {
					adapter.setSearch(false);
					sidebar.setVisibility(View.VISIBLE);
					adapter.clearTo(memberList);
				} else {
					List<UserInfoBeans> filterList = getFilter(str);
					adapter.setSearch(true);
					// The sidebar stays hidden while results are shown and returns only when the
					// query goes blank again.
					sidebar.setVisibility(View.GONE);
					adapter.clearTo(filterList);
				}
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with an empty string, which restores the
				// full list and the sidebar.
				query.getText().clear();
			}
		});
	}

	@Override
	protected void setListener() {

	}

	/**
	 * 刷新页面
	 */
	public void refresh() {
		try {
			// Posts notifyDataSetChanged to the UI thread, so refresh may be called from a
			// background thread; any exception is printed and swallowed.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The loading and error view is closed for every message before the reply is inspected.
		loadExceptionView.closeLoadExceptionView();
		switch (msg.what) {
		case R.id.getGroupMemberList:
			ResponseResult<AllClassMembers> allBeans = (ResponseResult<AllClassMembers>) msg.obj;
			// Result 1 builds the list, result 100 shows a tap-to-retry view, and any other code
			// leaves the screen unchanged.
			if (allBeans.getResult() == 1) {
				AllClassMembers allClassMembers = allBeans.getData();
				for (UserInfoBeans userInfoBeans : allClassMembers.getTeachers()) {
					// "★" is mapped to the lowest sort key, so teachers come first.
					userInfoBeans.setHeader("★");
					setGradeLevel(userInfoBeans);
					memberList.add(userInfoBeans);
				}
				for (UserInfoBeans userInfoBeans : allClassMembers.getUsers()) {
					// Non-teachers are shown by their group nickname: it overwrites realName,
					// which the chat screen later receives as its title, and its first letter
					// becomes the header.
					userInfoBeans.setRealName(userInfoBeans.getGroupNickName());
					userInfoBeans.setHeader(getFirstLetter(userInfoBeans.getGroupNickName()));
					setGradeLevel(userInfoBeans);
					memberList.add(userInfoBeans);
				}
				// Order matters here: grades must be set before refreshMemberList compares them,
				// and the count pass sorts memberList in place before the adapter receives it.
				refreshMemberList(memberList);
				refreshMemberListForCount(memberList);
				adapter.setSearch(false);
				adapter.clearTo(memberList);
			} else if (allBeans.getResult() == 100) {
				loadExceptionView.showLoadNullView(null, "网络不给力，点击屏幕重新加载");
				// Tapping the retry view reaches onClick with load_null, which re-requests the
				// list.
				loadExceptionView.getLoadNullLayout().setOnClickListener(this);
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.load_null:
			requestGroupMemberList(groupId);
			break;
		default:
			break;
		}
	}

	/*级别比当前用户低的成员标记为可被移动*/
	private void refreshMemberList(List<UserInfoBeans> memberList) {
		// If no member matches Constants.USER_ID, no canBeMove flag is touched. Otherwise a member
		// is movable only when strictly lower in grade. For example, a current grade of 2 marks
		// grade 1 members true and grade 2 or 3 members false, and the current user is then forced
		// false.
		UserInfoBeans currentUser=null;
		for(UserInfoBeans user : memberList){
			if(user.getUserId()==Constants.USER_ID){
				currentUser=user;
				break;
			}
		}
		if(currentUser!=null){
			for(UserInfoBeans userInfoBeans : memberList){
				if(currentUser.getGrade()>userInfoBeans.getGrade()){
					userInfoBeans.setCanBeMove(true);
				}else{
					userInfoBeans.setCanBeMove(false);
				}
			}
			currentUser.setCanBeMove(false);
		}
	}
	
	private void refreshMemberListForCount(List<UserInfoBeans> memberList){
		// Counts members per non-empty header, then stores the total on every member carrying that
		// header; for example, three members under "Z" each get headerNum 3. Members with a null
		// or empty header keep their previous headerNum.
		Map<String,Integer> headerMap = new HashMap<String,Integer>();
		for(UserInfoBeans user : memberList){
			if(user.getHeader()!=null&&!"".equals(user.getHeader())){
				if(headerMap.containsKey(user.getHeader())){
					int count = headerMap.get(user.getHeader());
					headerMap.put(user.getHeader(), count+1);
				}else{
					headerMap.put(user.getHeader(),1);
				}
			}
		}
		for(UserInfoBeans user : memberList){
			if(headerMap.containsKey(user.getHeader())){
				user.setHeaderNum(headerMap.get(user.getHeader()));
			}
		}
		// Sorting happens here, so callers receive a header-ordered list as a side effect.
		sortUserInfoBeansByHeader(memberList);
	}

	/**
	 * 将用户的等级身份转换成数字表示。
	 * 班主任3
	 * 家委会主任2
	 * 普通1
	 * @param userInfoBeans
	 */
	public void setGradeLevel(UserInfoBeans userInfoBeans) {
		// isManager is checked first, so a member flagged as both manager and master gets 2, not
		// 3. Both flags must be non-null because equals is called on them.
		if (userInfoBeans.getIsManager().equals("1")) {
			userInfoBeans.setGrade(2);
		} else if (userInfoBeans.getIsMaster().equals("1")) {
			userInfoBeans.setGrade(3);
		} else {
			userInfoBeans.setGrade(1);
		}
	}

	/**
	 * 获取汉字首字母
	 */
	public String getFirstLetter(String str) {
		// Only the first character is examined. A Hanzi gives pinyin4j readings such as "zhang1",
		// and the first letter of the first reading is uppercased, giving "Z". An ASCII letter is
		// just uppercased. Null, empty text, digits and other symbols give "#", so the result is
		// never null.
		String firstLetter = "#";
		if (str != null && str.length() > 0) {
			char word = str.charAt(0);
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(word);
			if (pinyin != null && pinyin.length > 0) {
				firstLetter = String.valueOf(pinyin[0].charAt(0)).toUpperCase();
			} else if ((word <= 'Z' && word >= 'A') || (word <= 'z' && word >= 'a')) {
				firstLetter = String.valueOf(word).toUpperCase();
			}
		}
		return firstLetter;
	}

	@Override
	protected void initData() {
		// getExtras() must be non-null. chatType is read after the request is sent, and only the
		// click handler uses it.
		groupId = getIntent().getExtras().getInt("groupId");
		requestGroupMemberList(groupId);
		chatType = getIntent().getIntExtra("chatType", 0);
		groupName = getIntent().getStringExtra("groupName");
		setTitleText(groupName);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is cleared first because handleMessage appends to it.
		if (isChange == true) {
			// 刷新..
			if(memberList!=null){
				memberList.clear();
			}
			requestGroupMemberList(groupId);
			isChange = false;
		}
	}

	/**
	 * The int groupId widens to long and goes into the JSON payload as a Long. handleMessage
	 * expects the parsed reply under R.id.getGroupMemberList.
	 */
	private void requestGroupMemberList(long groupId) {
		RequestParams requestParams = new RequestParams();
		Map<String, Object> paramsMap = new HashMap<>();
		paramsMap.put("groupId", groupId);
		requestParams.addBodyParameter("moJson", JsonBuildUtils.getConsMapJson("http://mobile.app.example/05/13", paramsMap, this));
		HttpNewUtils httpNewUtils = new HttpNewUtils<ResponseResult<AllClassMembers>>(this, requestParams, "http://mobile.app.example/05/13", R.id.getGroupMemberList, handler, new TypeReference<ResponseResult<AllClassMembers>>() {
		});
		httpNewUtils.httpPost();
	}

	public List<UserInfoBeans> getFilter(String s) {
		// Case-sensitive substring match on group nickname or mobile; for example, "13" matches
		// any mobile containing 13. Matches keep memberList's sorted order.
		List<UserInfoBeans> userList = new ArrayList<>();
		for (int i = 0; i < memberList.size(); i++) {
			if (memberList.get(i).getGroupNickName().indexOf(s) >= 0 || memberList.get(i).getMobile().indexOf(s) >= 0) {
				userList.add(memberList.get(i));
			}
		}
		return userList;
	}
	
	private void sortUserInfoBeansByHeader(List<UserInfoBeans> memberList){
		Collections.sort(memberList,new Comparator<UserInfoBeans>() {
			@Override
			public int compare(UserInfoBeans lhs, UserInfoBeans rhs) {
				// Only each header's first character, after mapping, is compared. Members sharing
				// a header compare equal, and because Collections.sort is stable they keep the
				// order of teachers first, then members in reply order.
				String lheader = lhs.getHeader();
				String rheader = rhs.getHeader();
				char lch = getRightChar(lheader);
				char rch = getRightChar(rheader);
				if(lch == rch){
					return 0;
				}else if(lch > rch){
					return 1;
				}
				return -1;
			}
			// 老师排在最前，"#"排在字母之后
			private char getRightChar(String header){
				// "★" maps to 0 and "#" maps to 0x64 (100), which is above 'A' to 'Z' (65 to 90),
				// giving the order teachers, letters, then "#". Headers must be non-null, which
				// holds for every header set in handleMessage.
				char rch = 0;
				if(header.equals("★")){
					rch = 0;
				}else if(header.equals("#")){
					rch = 0x64;
				}else{
					rch = header.charAt(0);
				}
				return rch;
			}
		});
	}

}

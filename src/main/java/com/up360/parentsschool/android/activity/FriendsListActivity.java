/*
 * Contacts screen that lists the current user's friends from the local database and lets the user
 * search them, open a friend's card, add contacts or open group chats. refresh loads FriendsBean
 * rows whose isFrom equals userId, counts members per header, sorts by header and hands the list
 * to FriendsAdapter. It runs from initData and again on every resume, so changes made on other
 * screens show up when the user returns. The search field filters frinedsList by substring and
 * hides the index sidebar while a filter is active. An empty query restores the full list.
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
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.adapter.FriendsAdapter;
import com.up360.newschool.android.bean.FriendsBean;
import com.up360.newschool.android.bean.UserInfoBeans;
import com.up360.newschool.android.view.ClearEditText;
import com.up360.newschool.android.view.LoadExceptionView;
import com.up360.newschool.android.view.Sidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录列表
 * 
 */
public class FriendsListActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.group_chat_layout)
	private RelativeLayout groupChatLayout;
	public LinearLayout queryLayout; 
	/**
	 * Full friend list from the last refresh; search results are always filtered from it, and an
	 * empty query puts it back into the adapter.
	 */
	private List<FriendsBean> frinedsList = new ArrayList<FriendsBean>();
	private FriendsAdapter adapter;
	public static boolean isChange= false;
	private ListView listView;
	private ClearEditText query;
	private ImageButton clearSearch;
	private Sidebar sidebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_list);
		ViewUtils.inject(this);
		init();
	}

	@Override
	protected void loadViewLayout() {
		loadExceptionView = new LoadExceptionView(this);
		listView = (ListView) findViewById(R.id.list);
		adapter = new FriendsAdapter(this);
		listView.setAdapter(adapter);
		sidebar = (Sidebar) findViewById(R.id.contacts_sidebar);
		// The sidebar is bound to the list so tapping an index letter can scroll it; it is hidden
		// during searches and shown again when the query is emptied.
		sidebar.setListView(listView);
		sidebar.setVisibility(View.VISIBLE);
		queryLayout = (LinearLayout) findViewById(R.id.search_layout);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				    // The item comes from the adapter rather than frinedsList, so the position
				    // stays correct while the adapter holds a filtered search list.
				    FriendsBean frineds = (FriendsBean) parent.getAdapter().getItem(position);
				    UserInfoBeans user = getUser(frineds);
				    Bundle bundle=new Bundle(); 
					bundle.putInt("operateType", 1);
					bundle.putString("userId",""+user.getUserId());
					// Only operateType and the user id are passed on; the other fields built by
					// getUser are not sent.
					activityIntentUtils.turnToActivity(GroupPersonCardActivity.class, bundle);
			}
		});
		getTabRightButton().setBackgroundResource(R.drawable.img_right_add);
		initSearch();
		
	}
	/**
	 * Copies a friend into a UserInfoBeans that cannot be moved, using the real name as the group
	 * nickname; a null friend gives null, and a non-numeric userId makes Long.parseLong throw
	 * NumberFormatException.
	 */
	protected UserInfoBeans getUser(FriendsBean frineds) {
		UserInfoBeans user = null;
		if(frineds!=null){
			user = new UserInfoBeans();
			user.setAvatar(frineds.getAvatar());
			user.setCanBeMove(false);
			user.setUserId(Long.parseLong(frineds.getUserId()));
			 user.setGroupNickName(frineds.getRealName());
			user.setMobile(frineds.getMobile());
			user.setRealName(frineds.getRealName());
		}
		return user;
	}

	public void initSearch() {
		query = (ClearEditText) findViewById(R.id.query);
		query.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					query.setHint("搜索");
					Drawable leftSearch = getResources().getDrawable(R.drawable.search_bar_icon_normal);
					// setCompoundDrawables draws a drawable at its own bounds, so they are set to
					// the icon's minimum size first or the icon would not show.
					leftSearch.setBounds(0, 0, leftSearch.getMinimumWidth(),
							leftSearch.getMinimumHeight());
					query.setCompoundDrawables(leftSearch, null, null, null);
					query.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					queryLayout.setVisibility(View.GONE);
					inputMethodManager.showSoftInput(query, 0);
				} else {
					query.setHint("");
					query.setGravity(Gravity.CENTER);
					query.setCompoundDrawables(null, null, null, null);
					queryLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		query.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = s.toString();
				List<FriendsBean> filterList = null;
				// Whitespace-only text counts as empty and restores the full list, but a non-blank
				// query is matched untrimmed, so " Li" only matches names or numbers that contain
				// the leading space.
				if (str.trim().equals("")) {
					adapter.setSearch(false);
					sidebar.setVisibility(View.VISIBLE);
					filterList = frinedsList;
					adapter.clearTo(filterList);
				} else {
					filterList = getFilter(str);
					adapter.setSearch(true);
					sidebar.setVisibility(View.GONE);
					adapter.clearTo(filterList);
				}

				// The clear button follows the raw length, so it stays visible for whitespace-only
				// text even though the full list is shown.
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);

				} else {
					clearSearch.setVisibility(View.INVISIBLE);

				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		clearSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with an empty string, which restores the
				// full list and the sidebar.
				query.getText().clear();
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		}
		return false;
	}

	private void refresh() {
		// Closes any earlier empty view first, so it disappears once friends exist again.
		loadExceptionView.closeLoadExceptionView();
		WhereBuilder wb=WhereBuilder.b("isFrom","=",userId);
		frinedsList = dbHelper.getAllByQuery(FriendsBean.class,wb);
		
		// A non-empty list is counted and sorted before it reaches the adapter; an empty result
		// shows the no-friends view and leaves the adapter as it was.
		if(adapter!=null&&frinedsList.size()>0){
			refreshfrinedsListForCount(frinedsList);
			adapter.clearTo(frinedsList);
		}else if(frinedsList.size()==0){
			loadExceptionView.showLoadNullView(null, "您当前没有朋友");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
			refresh();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_right_btn:
			activityIntentUtils.turnToActivity(ContanctsListActivity.class);
			break;
		case R.id.group_chat_layout:
			Bundle bundle=new Bundle();
			bundle.putInt("chatType", 2);
			activityIntentUtils.turnToActivity(GroupsListActivity.class,bundle);
			break;
		}
	}
	/**
	 * Counts friends per non-empty header, then stores each count on every friend with that
	 * header. Example: headers A, A, B, null give {A=2, B=1}, so the A friends get headerNum 2,
	 * the B friend gets 1 and the null one is left unchanged. The list is then sorted in place.
	 */
	private void refreshfrinedsListForCount(List<FriendsBean> frinedsList) {
		Map<String, Integer> map=new HashMap<String, Integer>();
		for (FriendsBean user : frinedsList) {
			if(user.getHeader()!=null&&!"".equals(user.getHeader())){
				if(map.containsKey(user.getHeader())){
					int count=map.get(user.getHeader());
					map.put(user.getHeader(), count+1);
				}else{
					map.put(user.getHeader(), 1);
				}
			}
		}
		for (FriendsBean user : frinedsList) {
			if(map.containsKey(user.getHeader())){
				user.setHeaderNum(map.get(user.getHeader()));
			}
		}
		sortFriendsBeanByHeader(frinedsList);
	}

	@Override
	protected void setListener() {
		getTabRightButton().setOnClickListener(this);
		groupChatLayout.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		setTitleText("通讯录");
		refresh();
	}
	/**
	 * Case-sensitive substring match on real name or mobile over the full list, keeping the
	 * original order; matches are added to a new list.
	 */
	public List<FriendsBean> getFilter(String s) {
		List<FriendsBean> userList = new ArrayList<FriendsBean>();
		for (int i = 0; i < frinedsList.size(); i++) {
			if (frinedsList.get(i).getRealName().indexOf(s) >= 0
					|| frinedsList.get(i).getMobile().indexOf(s) >= 0)
				userList.add(frinedsList.get(i));
		}
		return userList;
	}
	private void sortFriendsBeanByHeader(List<FriendsBean> frinedsList) {
		// Collections.sort is stable, so friends with the same header keep their database order.
		Collections.sort(frinedsList, new Comparator<FriendsBean>() {

			@Override
			public int compare(FriendsBean user1, FriendsBean user2) {
				String header1 = user1.getHeader();
				String header2 = user2.getHeader();

				char h1 = getRightChar(header1);
				char h2 = getRightChar(header2);

				if (h1 == h2) {
					return 0;
				} else if (h1 > h2) {
					return 1;
				} else {
					return -1;
				}
			}

			// ★ maps to 0 so it sorts before everything; # maps to 'a'+3, which is 100, above
			// every uppercase letter (65 to 90), so with uppercase headers # sorts last. Any other
			// header sorts by its first char.
			private char getRightChar(String header) {
				if (header.equals("★")) {
					return 0;
				} else if (header.equals("#")) {
					return 3 + 'a';
				}
				return header.charAt(0);
			}
		});
		
	}

}

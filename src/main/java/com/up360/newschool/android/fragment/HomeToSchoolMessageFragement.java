/*
 * Builds the message tab's list by merging chat SDK conversations with up to two extra rows read
 * from the local message database: the latest group notice and the latest friend request. The rows
 * are sorted newest first and kept in conversationList. The adapter shows that list either whole
 * or narrowed by the search box through getFilter. refresh rebuilds the list when the view is
 * created, on every resume and after a delete. Taps open a chat or the notice or request screens,
 * and long presses offer deletion.
 */
package com.up360.newschool.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.lidroid.xutils.ViewUtils;
import com.up360.newschool.android.adapter.ChatAllHistoryAdapter;
import com.up360.newschool.android.application.MyApplication;
import com.up360.newschool.android.bean.GroupBean;
import com.up360.newschool.android.bean.GroupMsgBean;
import com.up360.newschool.android.bean.InviteMsgBean;
import com.up360.newschool.android.bean.MyConversation;
import com.up360.newschool.android.dbcache.MsgDbHelper;
import com.up360.newschool.android.view.ClearEditText;
import com.up360.newschool.android.view.CustomDialog;
import com.up360.newschool.android.view.LoadExceptionView;
import com.up360.parentsschool.android.activity.ChatActivity;
import com.up360.parentsschool.android.activity.FriendsRequestActivity;
import com.up360.parentsschool.android.activity.GGroupNoticeListActivity;
import com.up360.parentsschool.android.activity.MainActivity;
import com.up360.parentsschool.android.activity.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * 家校互联中的消息tab页
 */
public class HomeToSchoolMessageFragement extends BaseFragment  implements Handler.Callback {
	public static String Tag = "HomeToSchoolMessageTab";

	public TextView errorText;
	public LinearLayout queryLayout;
	private ListView listView;
	private ClearEditText query;
	private ImageButton clearSearch;
	private ChatAllHistoryAdapter adapter;

	private InputMethodManager inputMethodManager;
	private LoadExceptionView loadExceptionView;
	private MainActivity mainActivity;
	private View contentView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must be a MainActivity, or this cast throws; the fragment later
		// reads userId, density, the group list and the db helper from it.
		mainActivity = (MainActivity) activity;
	}

	@Override
	protected void loadViewLayout() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_conversation_history, container, false);
		ViewUtils.inject(this, contentView);
		// findById has to run before refresh, because refresh uses listView, adapter, query and
		// loadExceptionView, which are only assigned there.
		findById(contentView);
		setListener();
		refresh();
		return contentView;
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * Reloads conversationList from the chat SDK and the database on each call, so new messages
	 * and deletions since the last call appear; with zero rows the list is hidden and the
	 * empty-state view takes its place.
	 */
	public void refresh() {
		conversationList = loadConversationsWithRecentChat();
		if (conversationList.size() == 0) {
			listView.setVisibility(View.GONE);
			loadExceptionView.showLoadNullView(contentView, "当前没有任何消息");

		} else {
			listView.setVisibility(View.VISIBLE);
			loadExceptionView.closeLoadExceptionView();
			// 搜索框里还有文字时保持过滤
			String str = query.getText().toString();
			// Whitespace-only text counts as empty, so "  " shows the whole list; "ab " is not
			// empty and is passed untrimmed to getFilter, trailing space included.
			adapter.clearTo(str.trim().equals("") ? conversationList : getFilter(str));
		}
	}

	/**
	 * Returns a mixed list of EMConversation and MyConversation objects; every consumer tells them
	 * apart with instanceof.
	 */
	private List<Object> loadConversationsWithRecentChat() {
        // 获取所有会话
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        List<Object> conversationList = new ArrayList<Object>();
        // 过滤掉messages size为0的conversation
        for (EMConversation conversation : conversations.values()) {
            // Conversations that have no messages are left out of the list.
            if (conversation.getAllMessages().size() != 0) {
            	//修改conversation
            	//判断当前是否是群组
				if (conversation.isGroup()) {


					// Group conversations get the group's display name and avatars stamped onto
					// their last message before being listed.
					conversation = getNewConversation(conversation);
					conversationList.add(conversation);
				} else {
					conversationList.add(conversation);
				}


            }
        }

        //设置邀请好友消息
		MyConversation myConversation = getInviteConversation();
		if (myConversation != null){
			conversationList.add(myConversation);
		}

		//设置群通知消息
		myConversation = getNoticeConversation();
		if (myConversation != null){
			conversationList.add(myConversation);
		}
        // The list is sorted once here, and the adapter receives it in this newest-first order.
        sortConversationByLastChatTime(conversationList);
		return conversationList;
	}

	private MyConversation getNoticeConversation(){
		GroupMsgBean groupMsgBean;
		MyConversation myConversation = null;

		// The unread count is queried even when there is no notice, but the row is only created
		// when a last notice exists; its insert time is what MyCompare uses to place it among the
		// chats.
		groupMsgBean = MsgDbHelper.getInstance(context).getLastGroupMsg(mainActivity.userId);
		int num = MsgDbHelper.getInstance(context).getUnReadGroupMsgNum(mainActivity.userId);
		if (groupMsgBean != null) {
			myConversation = new MyConversation();
			myConversation.setName("群公告");
			myConversation.setUnReadNum(num);
			myConversation.setMessage(groupMsgBean.getTitle());
			myConversation.setLastTime(groupMsgBean.getInsertTime());
			// 2: 群通知
			myConversation.setType(MyConversation.GroupNotice);
		}
		return myConversation;
	}

	/**
	 * Same pattern as the notice row: one summary row for friend requests, built only when a last
	 * invite exists for the current user.
	 */
	private MyConversation getInviteConversation(){
		InviteMsgBean inviteMsgBean;
		MyConversation myConversation = null;

		inviteMsgBean = MsgDbHelper.getInstance(context).getLastInviteMsg(mainActivity.userId);
		int num = MsgDbHelper.getInstance(context).getUnReadInviteNum(mainActivity.userId);
		if (inviteMsgBean != null) {
			myConversation = new MyConversation();
			myConversation.setName("您有新的好友请求。");
			myConversation.setUnReadNum(num);
			myConversation.setMessage(inviteMsgBean.getRealName()+"请求加你为好友");
			myConversation.setLastTime(inviteMsgBean.getInsertTime());
			// 1: 好友邀请
			myConversation.setType(MyConversation.InviteMsg);
		}
		return myConversation;
	}

	//根据groupId寻找group对象，修改头像属性，以及名称属性
	private EMConversation getNewConversation(EMConversation conversation){
		// Mutates the SDK conversation's last message rather than building a copy; getFilter and
		// the item-click handler later read "groupName" from those attributes.
		EMMessage lastMessage = conversation.getLastMessage();
		List<GroupBean> groupBeanList = mainActivity.getGroupList();
		// With a null group list or no matching group id, the attributes stay unset, and the click
		// handler falls back to the raw group id as the chat title.
		if (groupBeanList != null) {
			for (GroupBean g : groupBeanList) {
				if (g.getHxGroupId().equals(conversation.getUserName()) && conversation.getIsGroup()) {
					// The avatars are serialized to a JSON string because they are stored as a
					// message string attribute.
					String picJson = JSON.toJSONString(g.getAvatars());
					lastMessage.setAttribute("groupPic", picJson);
					lastMessage.setAttribute("groupName",g.getGroupName());
					break;
				}
			}
		}
        return conversation;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * 根据最后一条消息的时间排序
	 */
	private void sortConversationByLastChatTime(List<Object> conversationList) {
		// Sorts in place; the caller's list object is the one returned.
		Collections.sort(conversationList, new MyCompare());

	}

	/**
	 * 根据输入的字符串过滤相应的会话记录
	 */
	public List<Object> getFilter(String str) {
		// Reads the field conversationList, so refresh must already have run. Only SDK
		// conversations can match, so the notice and friend-request rows disappear whenever a
		// filter is active.
		List<Object> conversationNameList = new ArrayList<Object>();

		for (int i = 0; i < conversationList.size(); i++) {
			if (conversationList.get(i) instanceof  EMConversation) {
				EMConversation conversation = (EMConversation) conversationList.get(i);
				EMMessage lastMessage = conversation.getLastMessage();
				String name;
				if (conversation.getIsGroup()) {
					name = lastMessage.getStringAttribute("groupName", "");
				} else {
					if (lastMessage.direct == EMMessage.Direct.RECEIVE)
						name = lastMessage.getStringAttribute("fromConversavtionName", "");
					else
						name = lastMessage.getStringAttribute("toConversavtionName", "");
				}
				// Plain case-sensitive substring match: for the name "三年级二班", the query "二班"
				// matches and "一班" does not. Rows with no stored name are skipped.
				if (!"".equals(name) && name.indexOf(str) >= 0) {
					conversationNameList.add(conversation);
				}
			}
		}
		return conversationNameList;
	}

	/**
	 * 删除会话对话框
	 *
	 * @param pos
	 *            position
	 */
	public void createDeleteDialog(final int pos) {
		// pos is an index into the adapter's current, possibly filtered, items, so the item is
		// looked up through the adapter and not through conversationList.
		CustomDialog.Builder builder = new CustomDialog.Builder(mainActivity);
		builder.setTitle("删除会话");
		builder.setMessage("确定删除此会话？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

				// pos is the adapter position (the list may be filtered). Only SDK conversations
				// are deleted from the chat store and the invite DAO. For other rows the dialog
				// just updates the badge and refreshes.
				if (adapter.getItem(pos) instanceof EMConversation) {
					EMConversation tobeDeleteCons = (EMConversation) adapter.getItem(pos);
					EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup());
					InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(mainActivity);

					inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
					// refresh below reloads from the SDK anyway; this removal and notify update
					// the list right away in the meantime.
					conversationList.remove(tobeDeleteCons);
					adapter.notifyDataSetChanged();


				}
				// The unread badge is updated whatever the row type, because deleting a chat can
				// change the total unread count.
				mainActivity.updateUnreadLabel();

				refresh();

			}
		});
		builder.create().show();

	}

	public void findById(View view) {
		loadExceptionView = new LoadExceptionView(context);
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		listView = (ListView) view.findViewById(R.id.list);
		queryLayout = (LinearLayout) view.findViewById(R.id.search_layout);
		adapter = new ChatAllHistoryAdapter(context);
		adapter.setDesity(mainActivity.density);
		listView.setAdapter(adapter);


		// 进入聊天页面
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// SDK conversation rows open ChatActivity; any other row is a MyConversation
				// summary that opens its own list screen.
				if (adapter.getItem(position) instanceof EMConversation) {
					EMConversation conversation = (EMConversation) adapter.getItem(position);
					String username = conversation.getUserName();
					EMMessage lastMessage = conversation.getLastMessage();
					// Compares the conversation id with the logged-in chat user name, so a
					// conversation with yourself never opens.
					if (username.equals(MyApplication.getInstance().getUserName()))
						Toast.makeText(context, "不能和自己聊天", Toast.LENGTH_SHORT).show();
					else {
						// 进入聊天页面
						Intent intent = new Intent(context, ChatActivity.class);
						if (conversation.getIsGroup()) {
							// 群聊
							intent.putExtra("chatType", 2);
							intent.putExtra("conversavtionName", lastMessage.getStringAttribute("groupName", username));
							intent.putExtra("groupId", username);

						} else {
							String conversationName;
							String avatar;
							// The last message's direction decides whose name and avatar to show:
							// for a received message they are the sender's, for a sent one the
							// recipient's.
							if (lastMessage.direct == EMMessage.Direct.RECEIVE) {
								conversationName = lastMessage.getStringAttribute("fromConversavtionName", username);
								avatar = lastMessage.getStringAttribute("fromAvatar", "");
							}
							else {
								conversationName = lastMessage.getStringAttribute("toConversavtionName", username);
								avatar = lastMessage.getStringAttribute("toAvatar", "");

							}
							//单聊
							intent.putExtra("conversavtionName", conversationName);
							intent.putExtra("toConversavtionName", conversationName);
							intent.putExtra("toAvatar", avatar);
							intent.putExtra("userId", username);
						}
						mainActivity.startActivity(intent);
					}
				} else if (adapter.getItem(position) instanceof MyConversation){
					MyConversation myConversation = (MyConversation) adapter.getItem(position);
					// Only the group-notice type is checked; every other MyConversation, in
					// practice the friend-request row, opens the request screen.
					if (myConversation.getType() == MyConversation.GroupNotice){
						mainActivity.activityIntentUtils.turnToActivity(GGroupNoticeListActivity.class);
					}else{
						mainActivity.activityIntentUtils.turnToActivity(FriendsRequestActivity.class);
					}
				}


			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Group-notice rows get no delete dialog; SDK conversations and the friend-request
				// row do.
				Object item = adapter.getItem(position);
				// 群通知不可删除
				if (!(item instanceof MyConversation) || ((MyConversation) item).getType() != MyConversation.GroupNotice) {
					createDeleteDialog(position);
				}
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
		});


		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list hides the keyboard when the focused view may be showing it;
				// returning false lets the list still scroll and handle clicks.
				if (mainActivity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						&& mainActivity.getCurrentFocus() != null)
					inputMethodManager.hideSoftInputFromWindow(mainActivity.getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		query = (ClearEditText) view.findViewById(R.id.query);
		// 搜索框
		query.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					query.setHint("搜索");
					Drawable drawable = getResources().getDrawable(R.drawable.search_bar_icon_normal);

			        /// 这一步必须要做,否则不会显示.
			        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			        query.setCompoundDrawables(drawable,null,null,null);
			        query.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			        // 隐藏中间的布局
			        queryLayout.setVisibility(View.GONE);

					mainActivity.inputMethodManager.showSoftInput(query, 0);
				} else {
					query.setHint("");
					query.setGravity(Gravity.CENTER);
					query.setCompoundDrawables(null,null,null,null);
			        queryLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		// Filters live on each edit. clearSearch is assigned further down, which is fine because
		// this callback only runs once the user types, after findById has returned.
		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString();
				if (str.trim().equals("")) {
					adapter.clearTo(conversationList);
				} else {
					List<Object> items = getFilter(str);
					adapter.clearTo(items);
				}
				// Visibility uses the raw length, so a whitespace-only query shows the clear
				// button even though the full list is displayed.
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
			public void afterTextChanged(Editable s) {
			}
		});
		clearSearch = (ImageButton) view.findViewById(R.id.search_clear);
		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with an empty string, which restores the
				// unfiltered list.
				query.getText().clear();
			}
		});

	}

	@Override
	protected void initData() {
		List<GroupMsgBean> list = new ArrayList<GroupMsgBean>();
		mainActivity.dbHelper.deleteAll(GroupMsgBean.class);
		for (int i = 0;i < 70;i++) if (i % 2==0){
			GroupMsgBean in = new GroupMsgBean();
			in.setGroupName("群"+i);
			in.setTitle("sample" + i);
			in.setIsRead("0");
			in.setContent("this is a test");
			in.setSendName("王同学");
			in.setInsertTime(System.currentTimeMillis() - i*60*60*1000);
			in.setIsfrom(mainActivity.userId);
			list.add(in);
		}else{
			GroupMsgBean in = new GroupMsgBean();
			in.setGroupName("群"+i);
			in.setTitle("test" + i);
			in.setIsRead("1");
			in.setContent("这里是通知的内容");
			in.setSendName("王先生");
			in.setInsertTime(System.currentTimeMillis() - i*60*60*1000);
			in.setIsfrom(mainActivity.userId);
			list.add(in);
		}
		mainActivity.dbHelper.saveAll(list);

		List<InviteMsgBean> lists = new ArrayList<InviteMsgBean>();
		mainActivity.dbHelper.deleteAll(InviteMsgBean.class);
		for (int i = 0;i < 16;i++) if (i % 2==0){
			InviteMsgBean in = new InviteMsgBean();
			in.setAvatar("http://1234");
			in.setRealName("sample" + i);
			in.setIsAccept("0");
			in.setIsRead("0");
			in.setInsertTime(System.currentTimeMillis() - i*60*60*1000);
			in.setIsfrom(mainActivity.userId);
			lists.add(in);
		}else{
			InviteMsgBean in = new InviteMsgBean();
			in.setAvatar("http://1234");
			in.setRealName("test" + i);
			in.setIsAccept("1");
			in.setIsRead("1");
			in.setInsertTime(System.currentTimeMillis() - i*60*60*1000);
			in.setIsfrom(mainActivity.userId);
			lists.add(in);
		}

		mainActivity.dbHelper.saveAll(lists);

	}

	@Override
	protected void setListener() {

	}

	// 根据消息的Timestamp排序
	class MyCompare implements Comparator<Object> {
		@Override
		public int compare(Object con1, Object con2) {
			long time1,time2;

			time1 = 0;
			time2 = 0;
			if (con1 instanceof EMConversation) {
				EMConversation cons = (EMConversation) con1;
				time1 = cons.getLastMessage().getMsgTime();
			}
			else if (con1 instanceof MyConversation) {
				MyConversation cons = (MyConversation) con1;
				time1 = cons.getLastTime();
			}
			if (con2 instanceof EMConversation) {
				EMConversation cons = (EMConversation) con2;
				time2 = cons.getLastMessage().getMsgTime();
			}
			else if (con2 instanceof MyConversation) {
				MyConversation cons = (MyConversation) con2;
				time2 = cons.getLastTime();
			}


			if (time1 == time2) {
				return 0;
			}
			// Descending order: with time1 = 100 and time2 = 200 this returns 1, so con1 sorts
			// after con2.
			return time2 > time1 ? 1 : -1;
		}
	}


	/**
	 * Shared by refresh, getFilter, the search watcher and the delete dialog; it is null until the
	 * first refresh inside onCreateView.
	 */
	List<Object> conversationList;

}

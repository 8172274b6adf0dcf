/*
 * Shows a notice inbox and outbox as two tabs over one pull-to-refresh list, backed by a local
 * notice database. Loading the layout posts a request for inbox notices, and handleMessage saves
 * the reply to the database, updates the unread badge and rebuilds the list from the database. The
 * tag field (0 inbox, 1 outbox) is shared state that the item click, text filter and pull-down
 * paths read to pick the list and bean type. Outbox items with send status 2 open an action
 * dialog; its resend goes through resendNotice, and the reply returns to handleMessage, which uses
 * noticeId to update that row.
 */
package com.up360.newschool.android.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.up360.newschool.android.adapter.AdapterBase;
import com.up360.newschool.android.adapter.DialogListviewAdapter;
import com.up360.newschool.android.adapter.HNoticeInboxListviewAdapter;
import com.up360.newschool.android.adapter.HNoticeOutboxListviewAdapter;
import com.up360.newschool.android.bean.NoticeInboxBean;
import com.up360.newschool.android.bean.NoticeOutboxBean;
import com.up360.newschool.android.bean.ResponseResult;
import com.up360.newschool.android.dbcache.NoticeDBHelper;
import com.up360.newschool.android.utils.HttpNewUtils;
import com.up360.newschool.android.utils.JsonBuildUtils;
import com.up360.newschool.android.utils.ToastUtil;
import com.up360.newschool.android.view.ClearEditText;
import com.up360.newschool.android.view.CustomDialog;
import com.up360.newschool.view.pulllistview.PullToRefreshBase;
import com.up360.newschool.view.pulllistview.PullToRefreshListView;
import com.up360.parentsschool.android.activity.HClassNoticeListActivity;
import com.up360.parentsschool.android.activity.HNoticeDetailActivity;
import com.up360.parentsschool.android.activity.MainActivity;
import com.up360.parentsschool.android.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通知发件箱，收件箱
 */
public class HomeToSchoolNoticeTabFragment extends BaseFragment implements View.OnClickListener{
	
	private View contentView;
	private TextView inboxButton, outboxButton;
	private RelativeLayout cutBarLayout;
	private ImageButton clearSearch;
	public LinearLayout queryLayout;
	private ArrayList<NoticeInboxBean> noticeInboxs;
	private ArrayList<NoticeOutboxBean> noticeOutboxs;
	private ClearEditText query;
	private BaseAdapter adapter;
	public ListView listView;
	
	private PullToRefreshListView pullToRefreshListView;

	private MainActivity mainActivity;
	
	private ImageView cutBarIndicatorImage;	
	/**
	 * X offset where the indicator last stopped; the next slide starts from here so it continues
	 * from its previous place.
	 */
	private int currentIndicatorLeft = 0;
	
	public int tag = 0; //0:收件箱; 1:发件箱
	
	private NoticeDBHelper noticeDBHelper;
	
	private View dialogView;
	private ListView dialogListview;
	/**
	 * Label order must match the positions 0 to 3 handled in createDialog's item click listener.
	 */
	private ArrayList<String> dialogContentList = new ArrayList<String>();
	
	/**
	 * Id of the outbox notice being resent; on a successful reply handleMessage sets that row's
	 * send status to 1.
	 */
	private int noticeId;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host activity to be a MainActivity, otherwise it throws
		// ClassCastException.
		mainActivity = (MainActivity)activity;
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept as a field because loadViewLayout finds every view through it and refreshListview
		// hands it to the empty-list view.
		contentView = inflater.inflate(R.layout.view_hts_notice_tab, container, false);
		ViewUtils.inject(this, contentView);
		init();
		return contentView;
	}
	
	@Override
	protected void loadViewLayout() {
		// The helper must exist before requestNoticeList runs below, since that request reads
		// lastId from it.
		noticeDBHelper = NoticeDBHelper.install(context);
		
		inboxButton = (TextView) contentView.findViewById(R.id.notice_inbox);
		clearSearch = (ImageButton) contentView.findViewById(R.id.search_clear);
		queryLayout = (LinearLayout) contentView.findViewById(R.id.search_layout);
		inboxButton.setOnClickListener(this);
		outboxButton = (TextView) contentView.findViewById(R.id.notice_outbox);
		outboxButton.setOnClickListener(this);
		
		cutBarIndicatorImage = (ImageView) contentView.findViewById(R.id.cut_bar_indicator_image);
		RelativeLayout.LayoutParams cursor_Params = (RelativeLayout.LayoutParams) cutBarIndicatorImage.getLayoutParams();
		// The indicator is half the screen wide, one width per tab.
		cursor_Params.width=mainActivity.widthScreen/2;    
		cutBarIndicatorImage.setLayoutParams(cursor_Params);
		
		cutBarLayout = (RelativeLayout) contentView.findViewById(R.id.cut_bar_layout);
		// The inbox/outbox tab bar is hidden for any stored userType other than "T".
		if (!mainActivity.sharedPreferencesUtils.getStringValues("userType").equals("T")) {
			cutBarLayout.setVisibility(View.GONE);
		}
		
		query = (ClearEditText) contentView.findViewById(R.id.query);
		dialogContentList.add("删除");
		dialogContentList.add("重新发送");
		dialogContentList.add("编辑");
		dialogContentList.add("取消");
		
		pullToRefreshListView = (PullToRefreshListView) contentView.findViewById(R.id.hts_notice_listivew);
		// Only pull-down refresh is used; the pull-up handler below is empty.
		pullToRefreshListView.setScrollLoadEnabled(false);
		listView = pullToRefreshListView.getRefreshableView();
		pullToRefreshListView.setLastUpdatedLabel(mainActivity.timeUtils.getCurrentTime(mainActivity.timeUtils.dateFormat));
		
		// Initial fetch; the list itself is filled when the reply reaches handleMessage.
		requestNoticeList();
		
	}
	
	@Override
	protected void initData() {
	}

	@Override
	protected void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle bundle = new Bundle();
				// Inbox rows open the class notice list for that row's class; the size check skips
				// the lookup when the list is empty.
				if (tag == 0) {
					if (noticeInboxs.size() > 0) {
						bundle.putLong("classId", noticeInboxs.get(position).getClassId());
						bundle.putSerializable("noticeInbox", noticeInboxs.get(position));
						mainActivity.activityIntentUtils.turnToActivity(HClassNoticeListActivity.class, bundle);
					}
				}else {
					// Outbox rows with send status 2 open the action dialog; any other status
					// opens the detail screen with operationType 0.
					if (noticeOutboxs.get(position).getSendStatus() == 2) {
						createDialog(noticeOutboxs.get(position));
					}else {
						bundle.putInt("tag", tag);
						bundle.putSerializable("noticeOutbox", noticeOutboxs.get(position));
						bundle.putInt("operationType", 0);
						mainActivity.activityIntentUtils.turnToActivity(HNoticeDetailActivity.class, bundle);
					}
				}
				
			}
		});
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 下拉
				if (tag == 0) {
					// Only the inbox is refetched on pull-down; in the outbox the gesture just
					// closes and updates the label.
					requestNoticeList();
				}
				// Completion is signalled as soon as the request call returns, without waiting for
				// handleMessage.
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.setLastUpdatedLabel(mainActivity.timeUtils.getCurrentTime(mainActivity.timeUtils.dateFormat));
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
			}
			
		});
		
		query.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus adds the search icon, left-aligns the text and hides queryLayout;
				// losing focus restores the centred, hint-less look.
				if (hasFocus) {
					query.setHint("搜索");
					Drawable leftSearch = getResources().getDrawable(R.drawable.search_bar_icon_normal);
					leftSearch.setBounds(0, 0, leftSearch.getMinimumWidth(), leftSearch.getMinimumHeight());
					query.setCompoundDrawables(leftSearch, null, null,null);
					query.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					queryLayout.setVisibility(View.GONE);		
					//显示输入法
					mainActivity.inputMethodManager.showSoftInput(query, 0);
				}else {
					query.setHint("");
					query.setGravity(Gravity.CENTER);
					query.setCompoundDrawables(null, null, null,null);
					queryLayout.setVisibility(View.VISIBLE);					
				}
			}
		});
		
		clearSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged below, which shows the full list again and
				// hides this button.
				query.getText().clear();
			}
		});
		
		query.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 过滤
				if (tag == 0) {
					//收件箱
					if (!"".equals(query.getText().toString().trim())) {
						// Non-blank trimmed text is matched in the database, and the adapter's
						// list is replaced and re-set; blank text falls back to refreshListview
						// with the full list.
						noticeInboxs = noticeDBHelper.queryNoticeInboxList(query.getText().toString().trim());
						((AdapterBase) adapter).getList().clear();
						((AdapterBase) adapter).appendToList(noticeInboxs);
						listView.setAdapter(adapter);
						
					}else {
						//显示全部
						refreshListview(0);
					}
				}else {
					//发件箱
					if (!"".equals(query.getText().toString().trim())) {
						noticeOutboxs = noticeDBHelper.queryNoticeOutBoxList(query.getText().toString().trim());
						((AdapterBase) adapter).getList().clear();
						((AdapterBase) adapter).appendToList(noticeOutboxs);
						listView.setAdapter(adapter);
					}else {
						//显示全部
						refreshListview(1);
					}
				}
				// Visibility uses the untrimmed length, so a single space (length 1, trimmed to
				// "") shows the clear button while the list shows everything.
				if(s.length() > 0){
					clearSearch.setVisibility(View.VISIBLE);
				} else{
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		// msg.what is the id passed to HttpNewUtils, so each case handles the reply to one request
		// type.
		switch (msg.what) {
		case R.id.getNoticeInboxList:
			/***
			 * 收件箱列表
			 */
			ResponseResult<ArrayList<NoticeInboxBean>> bean = (ResponseResult<ArrayList<NoticeInboxBean>>) msg.obj;
			// A result of 1 counts as success; each notice is stamped with the stored userId
			// before being saved.
			if (bean.getResult() == 1) {				
				ArrayList<NoticeInboxBean> noticeInboxs = bean.getData();
				for (int i = 0; i < noticeInboxs.size(); i++) {
					noticeInboxs.get(i).setUserId(mainActivity.sharedPreferencesUtils.getStringValues("userId"));
				}
				noticeDBHelper.saveNoiticeInbox(noticeInboxs);
				
				//更新提醒红点数
				mainActivity.updateUnreadLabel();
				
				// Rebuilds from the database for the current tab, so an open outbox tab stays on
				// the outbox.
				refreshListview(tag);
			}	
			break;
		case R.id.getSendNotice:
			/***
			 * 重发通知
			 */
			ResponseResult<String> sendNoticeBean = (ResponseResult<String>) msg.obj;
			// On success the local row for noticeId is set to status 1 and the outbox is redrawn;
			// on failure only a toast is shown.
			if(sendNoticeBean.getResult() == 1){
				ToastUtil.show(mainActivity, "通知发送成功！");
				//改变数据库
				noticeDBHelper.updateSendStatus(noticeId, 1);
				//再刷新试图
				refreshListview(1);
			}else {
				ToastUtil.show(mainActivity, "通知发送失败！");
			}
			break;
		}
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The parent's static flag forces a switch to the outbox; clearing it means the switch
		// happens once per time it is set.
		if (HomeToSchoolFragment.isSendNotice) {
			switchBtn(R.id.notice_outbox);
			refreshListview(1);
			tag = 1;
			indicatorImageAnim(outboxButton);
			HomeToSchoolFragment.isSendNotice = false;
		}		
		
	}

	public void requestNoticeList() {
		//获取通知列表
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The request body holds an empty classIds list, day 10, an empty status, lastId from the
		// database and notice types "1" and "2" as strings.
		ArrayList<Long> classIds = new ArrayList<Long>();
		map.put("classIds", classIds);
		map.put("day", 10);
		map.put("status", "");
		map.put("lastId", noticeDBHelper.getLastId());
		ArrayList<String> typesArray = new ArrayList<String>();
		typesArray.add(String.valueOf(1));
		typesArray.add(String.valueOf(2));
		map.put("noticeTypes", typesArray);
		// The map is turned into a JSON string and sent as the single form field moJson.
		String json = JsonBuildUtils.getConsMapJson("http://mobile.notice-service.example/02/5", map, mainActivity);
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("moJson", json);
		HttpNewUtils<ArrayList<NoticeInboxBean>> httpNewUtils = new HttpNewUtils<ArrayList<NoticeInboxBean>>(
				context, requestParams, "http://mobile.notice-service.example/02/5",
				R.id.getNoticeInboxList, handler,
				new TypeReference<ResponseResult<ArrayList<NoticeInboxBean>>>() {
				});
		httpNewUtils.setLoading(false);
		httpNewUtils.httpPost();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_inbox: // 收件箱
			switchBtn(R.id.notice_inbox);
			refreshListview(0);
			tag = 0;
			//滑块移动
			indicatorImageAnim(inboxButton);
			break;
		case R.id.notice_outbox: // 发件箱
			switchBtn(R.id.notice_outbox);
			refreshListview(1);
			tag = 1;
			indicatorImageAnim(outboxButton);
			break;
		}
	}

	
	/**
	 * The parameter shadows the tag field; onClick and onResume pass the target tab here before
	 * updating the field.
	 */
	public void refreshListview(int tag) {
		// The cast requires this fragment to be nested in a HomeToSchoolFragment; the parent's
		// badge is shown only when unread count is above 0 and isLogin is true.
		HomeToSchoolFragment newHomeToSchoolFragment = (HomeToSchoolFragment) getParentFragment();
		if (noticeDBHelper.queryUnReadCount() > 0 && 
				mainActivity.sharedPreferencesUtils.getBooleanValues("isLogin", false)) {
			newHomeToSchoolFragment.noticeRemindTextView.setVisibility(View.VISIBLE);
		}else {
			newHomeToSchoolFragment.noticeRemindTextView.setVisibility(View.GONE);
		}
		if (tag == 0) {
			//收件箱
			adapter = new HNoticeInboxListviewAdapter(context);
			((HNoticeInboxListviewAdapter)adapter).setDensity(mainActivity.density);
			// A new adapter is built from the database on every call; nothing from the network
			// reply is read directly.
			noticeInboxs = noticeDBHelper.queryNoticeInboxList();
			((AdapterBase) adapter).appendToList(noticeInboxs);
		} else {
			//发件箱
			adapter = new HNoticeOutboxListviewAdapter(context);
			noticeOutboxs = noticeDBHelper.queryNoticeOutBoxList();
			((AdapterBase) adapter).appendToList(noticeOutboxs);
		}
		//判断适配器数据
		if (adapter.getCount() == 0) {
			// With zero rows the empty-state message is shown and the list adapter is not set.
			mainActivity.loadExceptionView.showLoadNullView(contentView, "当前没有任何通知");
		}else {
			mainActivity.loadExceptionView.closeLoadExceptionView();
			listView.setAdapter(adapter);
		}
		

	}
	
	/**
	 * The dialog title is the notice's objects text followed by "通知"; list positions 0 to 3 map to
	 * delete, resend, edit and cancel.
	 */
	private void createDialog(final NoticeOutboxBean noticeOutboxBean){
		dialogView = mainActivity.inflater.inflate(R.layout.view_popup_list, null);
		dialogListview = (ListView)dialogView.findViewById(R.id.view_popup_listview);
		DialogListviewAdapter adapter = new DialogListviewAdapter(context, dialogContentList);
		dialogListview.setAdapter(adapter);
		final CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(context);
		dialogBuilder.setTitle(noticeOutboxBean.getObjects()+"通知");
		dialogBuilder.setContentView(dialogView);
		dialogBuilder.create().show();
		dialogListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(position == 0){
					//删除
					noticeDBHelper.deleteNoticeById(NoticeOutboxBean.class, noticeOutboxBean.getId());
					// Delete removes the row only from the local database, then redraws the
					// outbox.
					refreshListview(1);
					dialogBuilder.dimiss();
				}else if(position == 1){
					//重新发送
					resendNotice(noticeOutboxBean);
					// Recorded so the success branch of handleMessage knows which row to mark as
					// sent.
					noticeId = noticeOutboxBean.getId();
					dialogBuilder.dimiss();
				}else if(position == 2){
					//编辑
					Bundle bundle = new Bundle();
					// Passes the current tag field rather than a constant, the same as the detail
					// launch from the list click.
					bundle.putInt("tag", tag);
					bundle.putSerializable("noticeOutbox", noticeOutboxBean);
					bundle.putInt("operationType", 0);
					mainActivity.activityIntentUtils.turnToActivity(HNoticeDetailActivity.class, bundle);
					dialogBuilder.dimiss();
				}else if(position == 3){
					//取消
					dialogBuilder.dimiss();
				}
			}
		});
	}
	
	private void resendNotice(NoticeOutboxBean noticeOutboxBean){
		//生成json串
		RequestParams requestParams = new RequestParams();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("title", noticeOutboxBean.getTitle());
		params.put("content", noticeOutboxBean.getContent());
		params.put("objectType", "2");
		// The stored userId must parse as a long, or parseLong throws NumberFormatException.
		params.put("sendUserId", Long.parseLong(mainActivity.sharedPreferencesUtils.getStringValues("userId")));
		params.put("noticeType", 1);
		ArrayList<Long> objectIds = new ArrayList<Long>();
    	// Comma-separated ids become longs, e.g. "12,34" gives [12, 34]; any non-numeric piece
    	// throws NumberFormatException.
    	String[] ids = noticeOutboxBean.getObjectIds().split(",");
    	for (int i = 0; i < ids.length; i++) {
    		objectIds.add(Long.parseLong(ids[i]));
		}
    	params.put("objectIds", objectIds);
    	requestParams.addBodyParameter("moJson", JsonBuildUtils.getConsMapJson("http://mobile.notice-service.example/02/1", params, mainActivity));
    	// Unlike requestNoticeList, no setLoading call is made, so the helper's default loading
    	// setting applies.
    	HttpNewUtils<String> httpUtils = new HttpNewUtils<String>(context,
        		requestParams, "http://mobile.notice-service.example/02/1", R.id.getSendNotice, handler,
                new TypeReference<ResponseResult<String>>() {
                });
        httpUtils.httpPost();
	}
	
	/**
	 * Slides linearly for 50 ms from the last stop to the button's left edge, e.g. 0 to 540 when
	 * the outbox button starts at 540.
	 */
	private void indicatorImageAnim(TextView button){
		TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft, 
				button.getLeft() , 0, 0);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(50);
		// fillAfter keeps the image at the end point, because the animation does not move the
		// view's layout position.
		animation.setFillAfter(true);
		cutBarIndicatorImage.startAnimation(animation);
		// Stored so the next slide, e.g. 540 back to 0, starts where this one ended.
		currentIndicatorLeft = button.getLeft();//保存滑动下一页后的当前位置
	}
	
	/**
	 * The selected tab gets title_bar_bg_color and the other gets hts_cut_bar_press_color; any
	 * other id leaves both colours unchanged.
	 */
	public void switchBtn(int id) {
		if (id == R.id.notice_inbox) {
			inboxButton.setTextColor(getResources().getColor(R.color.title_bar_bg_color));
			outboxButton.setTextColor(getResources().getColor(R.color.hts_cut_bar_press_color));
		} else if (id == R.id.notice_outbox) {
			inboxButton.setTextColor(getResources().getColor(R.color.hts_cut_bar_press_color));
			outboxButton.setTextColor(getResources().getColor(R.color.title_bar_bg_color));
		}
	}
}

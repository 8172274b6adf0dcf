/*
 * Lists the notices of one class from the local NoticeDBHelper database in pages of ten, with
 * pull-down reload, pull-up paging and keyword search. The "noticeInbox" extra supplies the class
 * id and notice type. noticeInboxBeans holds the rows behind the adapter, pageIndex the last page
 * loaded, and isSearch whether search results are shown, which turns off paging. Tapping a notice
 * opens its detail screen for a result, and an operateType of 1 reloads the list to the same
 * depth. Users of type "T" also get a new-notice button.
 */
package com.up360.parentsschool.android.activity;

import android.content.Intent;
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
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.adapter.HClassNoticeListviewAdapter;
import com.up360.newschool.android.bean.NoticeInboxBean;
import com.up360.newschool.android.dbcache.NoticeDBHelper;
import com.up360.newschool.android.utils.TimeUtils;
import com.up360.newschool.android.view.ClearEditText;
import com.up360.newschool.view.pulllistview.PullToRefreshBase;
import com.up360.newschool.view.pulllistview.PullToRefreshListView;

import java.util.ArrayList;

public class HClassNoticeListActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView listView;
	private TextView newNoticeButton;
	private HClassNoticeListviewAdapter adapter;
	private NoticeInboxBean noticeInboxBean;
	private ArrayList<NoticeInboxBean> noticeInboxBeans;
	private NoticeDBHelper noticeDBHelper;
	/**
	 * Zero-based index of the last page read from the database; a page holds up to ten notices.
	 */
	private int pageIndex = 0;
	/**
	 * Page total, computed once in initData from the stored notice count.
	 */
	private int pageCount = 0;
	private ClearEditText searchEditText;
	private boolean isSearch = false;
	public LinearLayout queryLayout;
	private ImageButton clearSearch;
	/**
	 * Row last tapped, used to scroll back near it after the detail screen triggers a reload.
	 */
	private int position = 0;
	/**阅读详情通知*/
    private final int AR_NOTICE_DETAIL_CODE = 0x0;
    /**更新阅读状态*/
    public final static int AR_NOTICE_STATE_UPDATE_CODE = 0x1;
    @ViewInject(R.id.hts_class_notice_list_listivew)
    private PullToRefreshListView pullToRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_h_classnoticelist);
		ViewUtils.inject(this);
		// The activity must be started with a serializable "noticeInbox" extra; loadViewLayout and
		// initData dereference it.
		noticeInboxBean = (NoticeInboxBean) this.getIntent().getExtras()
				.getSerializable("noticeInbox");
		init();
	}

	@Override
	public boolean handleMessage(Message msg) {

		return false;
	}

	@Override
	protected void loadViewLayout() {

		// Type 1 titles the screen with the class name plus "通知", type 2 with a fixed system
		// title; other types keep the default title.
		switch (noticeInboxBean.getNoticeType()) {
		case 1:
			setTitleText(new StringBuilder(
					String.valueOf(noticeInboxBean.getClassName()))
					.append("通知").toString());
			break;
		case 2:
			setTitleText("系统通知");
			break;
		default:
			break;
		}
		newNoticeButton = getTabRightButton();
		// Only users stored as type "T" see the button; setListener attaches its click listener
		// either way.
		if (sharedPreferencesUtils.getStringValues("userType").equals("T")) {
			newNoticeButton.setVisibility(View.VISIBLE);
			newNoticeButton.setBackgroundResource(R.drawable.hts_new_notice);
		} else {
			newNoticeButton.setVisibility(View.GONE);
		}

		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		queryLayout = (LinearLayout) findViewById(R.id.search_layout);
		searchEditText = (ClearEditText) findViewById(R.id.query);
		// initData also reads from this helper, so it must be set before initData runs.
		noticeDBHelper = NoticeDBHelper.install(this);
		pullToRefreshListView.setScrollLoadEnabled(true);
		listView = pullToRefreshListView.getRefreshableView();
		pullToRefreshListView.setLastUpdatedLabel(TimeUtils.getCurrentTime(TimeUtils.dateFormat));
		adapter = new HClassNoticeListviewAdapter(this);
		noticeInboxBeans = noticeDBHelper.queryClassNoticeList(
				noticeInboxBean.getClassId(), pageIndex);
		adapter.appendToList(noticeInboxBeans);
		listView.setAdapter(adapter);
		// 跳转到详情页，并更新阅读列表
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
					long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("tag", 0);
				bundle.putSerializable("noticeInbox",
						noticeInboxBeans.get(itemPosition));
				bundle.putInt("operationType", 0);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(context, HNoticeDetailActivity.class);
				startActivityForResult(intent, AR_NOTICE_DETAIL_CODE);
				// The tapped notice is marked with status "4" in memory right away, before any
				// result comes back.
				noticeInboxBeans.get(itemPosition).setStatus(String.valueOf(4));
				position = itemPosition;

			}
		});
		
		
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always restarts at page 0 and leaves search mode; a full page means
				// more may follow, e.g. 10 rows keep paging on and 7 rows turn it off.
				pageIndex=0;
				noticeInboxBeans.clear();
				adapter.getList().clear();
				noticeInboxBeans = noticeDBHelper.queryClassNoticeList(noticeInboxBean.getClassId(), pageIndex);
				adapter.appendToList(noticeInboxBeans);
				adapter.notifyDataSetChanged();
				pullToRefreshListView.onPullDownRefreshComplete();
				if(noticeInboxBeans.size()>=10){
					pullToRefreshListView.setHasMoreData(true);
				}else{
					pullToRefreshListView.setHasMoreData(false);
				}
				pullToRefreshListView.setLastUpdatedLabel(TimeUtils.getCurrentTime(TimeUtils.dateFormat));
				isSearch = false;
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!isSearch) {
					// The check runs before the increment, so with pageCount 3 successive pulls
					// load pages 1, 2, 3 and then 4; a page shorter than ten clears the has-more
					// flag.
					if (pageIndex <= pageCount) {
						 pageIndex++;
						ArrayList<NoticeInboxBean> noticeInboxList = noticeDBHelper.
								queryClassNoticeList(noticeInboxBean.getClassId(), pageIndex);
						// New rows are appended to noticeInboxBeans, then the whole accumulated
						// list is handed to the cleared adapter.
						noticeInboxBeans.addAll(noticeInboxList);
						adapter.getList().clear();
						adapter.appendToList(noticeInboxBeans);
						adapter.notifyDataSetChanged();
						if(noticeInboxList.size()>=10){
							pullToRefreshListView.setHasMoreData(true);
						}else{
							pullToRefreshListView.setHasMoreData(false);
						}
					}
				}
				// Completed in every case, or the footer would stay "loading" while searching.
				pullToRefreshListView.onPullUpRefreshComplete();

			}
			
		});
		

		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 编辑框的内容发生改变之后的回调方法
				if (!"".equals(searchEditText.getText().toString().trim())) {
					adapter.getList().clear();
					noticeInboxBeans = noticeDBHelper
							.queryInboxOfKeywords(searchEditText.getText()
									.toString().trim(),noticeInboxBean.getClassId());
					adapter.appendToList(noticeInboxBeans);
					listView.setAdapter(adapter);
					isSearch = true;

				} else {
					adapter.getList().clear();
					pageIndex = 0;
					noticeInboxBeans = noticeDBHelper
							.queryClassNoticeList(noticeInboxBean.getClassId(),
									pageIndex);
					adapter.appendToList(noticeInboxBeans);
					listView.setAdapter(adapter);
					isSearch = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// 编辑框的内容发生改变之前的回调方法

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 编辑框的内容发生改变之后的回调方法

			}
		});

		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Gaining focus shows the hint and a left search icon and hides queryLayout;
				// losing focus restores the centered, iconless field.
				if (hasFocus) {
					searchEditText.setHint("搜索");

					Drawable leftSearch = getResources().getDrawable(
							R.drawable.search_bar_icon_normal);
					// setCompoundDrawables draws nothing without bounds, so they are set to the
					// drawable's minimum size.
					leftSearch.setBounds(0, 0,
							leftSearch.getMinimumWidth(),
							leftSearch.getMinimumHeight());
					searchEditText.setCompoundDrawables(leftSearch, null,
							null, null);
					searchEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					queryLayout.setVisibility(View.GONE);
					inputMethodManager.showSoftInput(searchEditText,
							0);// 显示软键盘

				} else {
					searchEditText.setHint("");
					searchEditText.setGravity(Gravity.CENTER);
					searchEditText.setCompoundDrawables(null, null, null, null);
					queryLayout.setVisibility(View.VISIBLE);
				}

			}
		});

		clearSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with blank text, which reloads page 0 and
				// leaves search mode.
				searchEditText.getText().clear();

			}
		});
		
	}

	@Override
	protected void setListener() {
		newNoticeButton.setOnClickListener(this);

	}

	@Override
	protected void initData() {

		// Ceiling division by the page size of ten: 25 notices give 3 pages, 20 give 2, and 0 give
		// 0.
		int noticeCount = noticeDBHelper.queryNoticeCount(noticeInboxBean
				.getClassId());
		if (noticeCount % 10 == 0) {
			pageCount = noticeCount / 10;
		} else {
			pageCount = noticeCount / 10 + 1;
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_bar_right_btn:
			activityIntentUtils.turnToActivity(HNewNoticeActivity.class);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK change nothing.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case AR_NOTICE_DETAIL_CODE: {
				Bundle b = data.getExtras();
				try {
					// Only an "operateType" of 1 in the result bundle reloads the list; other
					// values keep it as it is.
					if (1 == b.getInt("operateType")) {
						noticeInboxBeans.clear();
						// Reloads the search results while searching, else pages 0 through
						// pageIndex, so the list keeps the depth the user had scrolled to.
						if (isSearch) {
							noticeInboxBeans.addAll(noticeDBHelper.queryInboxOfKeywords(
									searchEditText.getText().toString().trim(), noticeInboxBean.getClassId()));
						} else {
							for (int i = 0; i <= pageIndex; i++) {
								noticeInboxBeans.addAll(noticeDBHelper
										.queryClassNoticeList(
												noticeInboxBean.getClassId(), i));
							}
						}
						adapter.getList().clear();
						adapter.appendToList(noticeInboxBeans);
						listView.setAdapter(adapter);
						
						// Selects the row above the one tapped, e.g. tapped row 5 leads to
						// selection 4; row 0 sets no selection.
						if(position>0 ){
							listView.setSelection(position-1);
						}
						

					}
				} catch (Exception e) {
					// Any exception while reading or reloading only refreshes the adapter with the
					// rows it already holds.
					adapter.notifyDataSetChanged();
				}
			}
			}
		}

	}

}

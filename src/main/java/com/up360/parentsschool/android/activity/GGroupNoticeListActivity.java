/*
 * Lists the current user's group notices from the local groupMsg table, newest first, with a
 * search box that filters on title or group name as the user types. refreshAdapter builds the
 * query, swaps in a new cursor and a new GGroupNoticeAdapter over it; the text watcher, initData
 * and onResume all go through it. The field like keeps the current search text so onResume
 * re-applies it. Tapping a row marks it read and opens GGroupNoticeDetailActivity with the row id,
 * and currentPos brings the list back to that row on return.
 */
package com.up360.parentsschool.android.activity;

import android.content.Intent;
import android.database.Cursor;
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
import com.up360.newschool.android.adapter.GGroupNoticeAdapter;
import com.up360.newschool.android.dbcache.MsgDbHelper;
import com.up360.newschool.android.utils.TimeUtils;
import com.up360.newschool.android.utils.UrlPath;
import com.up360.newschool.android.view.ClearEditText;
import com.up360.newschool.view.pulllistview.PullToRefreshListView;

public class GGroupNoticeListActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.hts_class_notice_list_listivew)
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private GGroupNoticeAdapter adapter;
    /**
     * Cursor behind the current adapter; each refreshAdapter closes it and opens a new one.
     */
    Cursor cursor;
    private TextView newNoticeButton;
    /**
     * Row last tapped; onResume scrolls back to it.
     */
    private int currentPos;
    private ClearEditText searchEditText;
    public LinearLayout queryLayout;
    private ImageButton clearSearch;
    /**
     * Current search text, empty for no filter; onResume queries with it.
     */
    private String like = "";
    private String sql;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h_classnoticelist);
        ViewUtils.inject(this);
        init();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
        }
        return false;
    }

    @Override
    protected void loadViewLayout() {
        setTitleText("群公告");

        newNoticeButton = getTabRightButton();
        // Only users whose userType is "T" see the new notice button.
        if (sharedPreferencesUtils.getStringValues("userType").equals("T")) {
            newNoticeButton.setVisibility(View.VISIBLE);
            newNoticeButton.setBackgroundResource(R.drawable.hts_new_notice);
        } else {
            newNoticeButton.setVisibility(View.GONE);
        }

        clearSearch = (ImageButton) findViewById(R.id.search_clear);
        queryLayout = (LinearLayout) findViewById(R.id.search_layout);
        searchEditText = (ClearEditText) findViewById(R.id.query);
        // Pull-down and load-more are both off; the list comes only from the local table, so
        // refreshAdapter just ends any refresh state and reports no more data.
        pullToRefreshListView.setScrollLoadEnabled(false);
        pullToRefreshListView.setPullRefreshEnabled(false);
        listView = pullToRefreshListView.getRefreshableView();
        pullToRefreshListView.setLastUpdatedLabel(TimeUtils.getCurrentTime(TimeUtils.dateFormat));

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                // Whitespace-only text counts as no filter, but other text is passed untrimmed, so
                // leading or trailing spaces are part of the match.
                if (str.trim().equals("")) {
                    refreshAdapter("");
                    like = "";
                } else {
                    refreshAdapter(s.toString());
                    like = str;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // With focus the search icon and left alignment appear and the separate search
                // layout hides; losing focus restores the centred look without hint.
                if (hasFocus) {
                    searchEditText.setHint("搜索");
                    Drawable drawable = getResources().getDrawable(R.drawable.search_bar_icon_normal);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    searchEditText.setCompoundDrawables(drawable, null, null, null);
                    searchEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    queryLayout.setVisibility(View.GONE);
                    inputMethodManager.showSoftInput(searchEditText, 0);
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
                // Clearing fires onTextChanged with empty text, which shows all notices again.
                searchEditText.getText().clear();
            }
        });
    }

    /**
     * Runs the query on the calling thread and hands the open cursor to the adapter; it stays open
     * until the next call or onDestroy.
     */
    public void refreshAdapter(String like) {
        if ("".equals(like)) {
            sql = "select id as _id, title ,content,groupName,insertTime,isRead from groupMsg where isfrom = "+userId+" order by insertTime desc";
        } else {
            // escape quotes so the search text stays inside the SQL literal
            String escapedLike = like.replace("'", "''");
            // With search text it's, each pattern becomes '%it''s%', matching titles or group
            // names that contain it's.
            sql = "select id as _id, title ,content,groupName,insertTime,isRead from groupMsg  where isfrom = " + userId + " and (title like '%" + escapedLike + "%' or groupName like '%" + escapedLike + "%') order by insertTime desc";
        }

        if (cursor != null) {
            cursor.close();
        }
        cursor = dbHelper.execQuery(sql);
        adapter = new GGroupNoticeAdapter(context, cursor);
        loadExceptionView.closeLoadExceptionView();
        listView.setAdapter(adapter);
        pullToRefreshListView.onPullDownRefreshComplete();
        pullToRefreshListView.onPullUpRefreshComplete();
        pullToRefreshListView.setHasMoreData(false);
    }


    @Override
    protected void setListener() {
        newNoticeButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        refreshAdapter("");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // The row's _id is read from this activity's cursor at the tapped list position.
                cursor.moveToPosition(position);
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                // Marked read before the detail screen opens; the detail screen marks it again
                // when it shows the notice.
                MsgDbHelper.getInstance(context).updateGroupMsgRead(userId, id);
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                bundle.putInt("operationType", 1);
                activityIntentUtils.turnToActivity(GGroupNoticeDetailActivity.class, bundle);
                currentPos = position;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_right_btn:
                Bundle bundle = new Bundle();
                bundle.putString("path", UrlPath.new_notice_from_notice_list);
                activityIntentUtils.turnToActivity(GNewNoticeActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // Requeries on every return with the saved filter, so notices deleted or read in the
        // detail screen show their new state, then scrolls to the last tapped row.
        super.onResume();
        if (cursor != null) {
            cursor.close();
        }
        refreshAdapter(like);
        listView.setSelection(currentPos);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the last cursor opened by refreshAdapter.
        if (cursor != null) {
            cursor.close();
        }
    }
}

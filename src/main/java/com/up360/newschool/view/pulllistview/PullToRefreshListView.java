/*
 * Wraps a ListView for pull-to-refresh. The base class asks isReadyForPullDown whether a pull-down
 * may start. A scroll listener, installed on the list when it is created, calls startPullUpLoad
 * when scrolling stops or flings while the last row is on screen.
 */
package com.up360.newschool.view.pulllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * PullToRefreshBase around a ListView; with scroll load on, scrolling to the last row loads more.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 用户滚动停下或甩动时, 最后一行可见就加载更多
                if (scrollState != SCROLL_STATE_TOUCH_SCROLL && isLastItemVisible(view)) {
                    startPullUpLoad();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        return listView;
    }

    /**
     * The count includes every adapter row, so with 20 rows the last visible position must be 19.
     * An empty list returns false, so nothing loads.
     */
    private boolean isLastItemVisible(AbsListView view) {
        int count = view.getCount();
        return count > 0 && view.getLastVisiblePosition() == count - 1;
    }

    @Override
    protected boolean isReadyForPullDown() {
        // Ready when there is nothing to scroll (no adapter, no rows or no child views), or when
        // row 0 is shown with its top not above the top padding. A first child at top 0 under 8px
        // of padding is partly scrolled, so the list is not ready.
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
            return true;
        }
        View first = listView.getChildAt(0);
        return listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop();
    }
}

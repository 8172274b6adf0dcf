/*
 * A downward drag that starts while isReadyForPullDown() is true is taken from the child, and the
 * header grows to half the drag distance. The refreshing and loading flags keep a pull and a load
 * from overlapping. Each flag stays set until the owner calls the matching complete method.
 */
package com.up360.newschool.view.pulllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.up360.parentsschool.android.activity.R;

/**
 * A header, the refreshable view and a footer, one under the other. Pulling the view down from
 * its top past the header's height and letting go calls onPullDownToRefresh; the subclass calls
 * startPullUpLoad() when the user reaches the end, which calls onPullUpToRefresh once until
 * onPullUpRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Implemented by the owner; each callback must be answered later by onPullDownRefreshComplete
     * or onPullUpRefreshComplete.
     */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private T refreshableView;
    private View header;
    private View headerContent;
    private TextView headerHint;
    private TextView headerTime;
    private View headerProgress;
    private View footer;
    private TextView footerHint;
    private View footerProgress;
    private OnRefreshListener<T> onRefreshListener;

    private boolean pullRefreshEnabled = true;
    private boolean scrollLoadEnabled = false;
    /**
     * When false, startPullUpLoad does nothing, and with scroll loading on, the footer shows the
     * no-more hint.
     */
    private boolean hasMoreData = true;
    private boolean refreshing = false;
    private boolean loading = false;

    /**
     * The distance a finger must move before a drag counts, so taps and small jitters still reach
     * the child.
     */
    private int touchSlop;
    private float downY;
    private boolean dragging = false;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater inflater = LayoutInflater.from(context);

        header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
        headerContent = header.findViewById(R.id.pull_to_refresh_header_content);
        headerHint = (TextView) header.findViewById(R.id.pull_to_refresh_header_hint_textview);
        headerTime = (TextView) header.findViewById(R.id.pull_to_refresh_header_time);
        headerProgress = header.findViewById(R.id.pull_to_refresh_header_progressbar);
        // The header starts at height 0, hidden; pulling changes this height and pushes the
        // content down.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        // Called during this constructor, before the subclass's own field initializers and
        // constructor body run, so the subclass must not rely on its fields here.
        refreshableView = createRefreshableView(context, attrs);
        // Weight 1 with height 0 gives the refreshable view all the height the header and footer
        // leave.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        footer = inflater.inflate(R.layout.pull_to_load_footer, this, false);
        footerHint = (TextView) footer.findViewById(R.id.pull_to_load_footer_hint_textview);
        footerProgress = footer.findViewById(R.id.pull_to_load_footer_progressbar);
        addView(footer);
        // The footer starts hidden because scroll loading is off by default.
        updateFooter();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    // 可刷新的视图已在最顶上时才能下拉
    protected abstract boolean isReadyForPullDown();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        scrollLoadEnabled = enabled;
        updateFooter();
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        updateFooter();
    }

    public void setLastUpdatedLabel(CharSequence label) {
        headerTime.setText(label);
    }

    /**
     * Must be called after each pull-down refresh; until then refreshing stays true, which blocks
     * new pulls and pull-up loads.
     */
    public void onPullDownRefreshComplete() {
        refreshing = false;
        setHeaderHeight(0);
        headerProgress.setVisibility(View.GONE);
        headerHint.setText(R.string.pull_to_refresh_header_hint_normal);
    }

    public void onPullUpRefreshComplete() {
        loading = false;
        updateFooter();
    }

    /** Called by the subclass when the last row comes into view. */
    protected void startPullUpLoad() {
        // Ignored while a load or refresh runs, so repeated calls at the end of the list send one
        // request until onPullUpRefreshComplete.
        if (!scrollLoadEnabled || !hasMoreData || loading || refreshing || onRefreshListener == null) {
            return;
        }
        loading = true;
        updateFooter();
        onRefreshListener.onPullUpToRefresh(this);
    }

    // 底部: 加载中显示"正在加载", 没有更多时显示"没有更多了", 否则隐藏
    private void updateFooter() {
        if (scrollLoadEnabled && loading) {
            footer.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.VISIBLE);
            footerHint.setText(R.string.pull_to_refresh_header_hint_loading);
        } else if (scrollLoadEnabled && !hasMoreData) {
            footer.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.GONE);
            footerHint.setText(R.string.pull_to_refresh_no_more_data);
        } else {
            footer.setVisibility(View.GONE);
        }
    }

    private int getRefreshHeight() {
        // The header content's layout height is both the pull needed to refresh and the height
        // held while refreshing. It must be a fixed size, because match_parent and wrap_content
        // are negative constants that any pull would exceed.
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LayoutParams params = (LayoutParams) header.getLayoutParams();
        params.height = height;
        header.setLayoutParams(params);
    }

    private boolean canPull() {
        return pullRefreshEnabled && !refreshing && !loading && isReadyForPullDown();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once this returns true, the child gets a cancel and the rest of the gesture goes
                // to onTouchEvent, which keeps using this downY.
                if (!dragging && event.getY() - downY > touchSlop && canPull()) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 没有子视图接手时从这里开始
                downY = event.getY();
                dragging = false;
                // Returning false gives up the rest of the gesture when pulling is disabled.
                return pullRefreshEnabled;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && event.getY() - downY > touchSlop && canPull()) {
                    dragging = true;
                }
                if (dragging) {
                    // 拉动距离减半, 手感上有阻力
                    int pull = (int) Math.max(0, (event.getY() - downY) / 2);
                    setHeaderHeight(pull);
                    headerHint.setText(pull >= getRefreshHeight()
                            ? R.string.pull_to_refresh_header_hint_ready
                            : R.string.pull_to_refresh_header_hint_normal);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    int pull = (int) Math.max(0, (event.getY() - downY) / 2);
                    // A cancel always collapses the header; only a real release past the refresh
                    // height starts a refresh, with the header held at that height.
                    if (event.getAction() == MotionEvent.ACTION_UP && pull >= getRefreshHeight()) {
                        refreshing = true;
                        setHeaderHeight(getRefreshHeight());
                        headerProgress.setVisibility(View.VISIBLE);
                        headerHint.setText(R.string.pull_to_refresh_refreshing_label);
                        if (onRefreshListener != null) {
                            onRefreshListener.onPullDownToRefresh(this);
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}

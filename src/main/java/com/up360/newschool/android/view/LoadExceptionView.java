/*
 * One empty-state view is inflated once and reused for every call. Over the activity, a layout
 * listener on the title bar keeps the view's top margin equal to the bar's bottom.
 * showLoadNullView first runs closeLoadExceptionView, which detaches the view and drops the
 * listener. So the two can be called repeatedly and in any order.
 */
package com.up360.newschool.android.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.up360.parentsschool.android.activity.R;

/**
 * The "nothing here" view. With a parent it fills that ViewGroup (in a vertical LinearLayout it
 * takes the room the other children leave); without one it covers the activity's content below
 * its title bar.
 */
public class LoadExceptionView {
    private Context context;
    private View loadNullLayout;
    private TextView loadNullText;
    private View titleBar;
    private View.OnLayoutChangeListener titleBarListener;

    public LoadExceptionView(Context context) {
        this.context = context;
        loadNullLayout = LayoutInflater.from(context).inflate(R.layout.view_load_null, null);
        loadNullText = (TextView) loadNullLayout.findViewById(R.id.load_null_text);
    }

    public void showLoadNullView(View parent, String text) {
        // A view can have only one parent, so this detach must come before either addView below.
        closeLoadExceptionView();
        loadNullText.setText(text);
        if (parent != null) {
            ((ViewGroup) parent).addView(loadNullLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return;
        }
        // Without a parent, the context must be an Activity. The view is added last to the content
        // frame, so it draws above the existing content.
        Activity activity = (Activity) context;
        final FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        content.addView(loadNullLayout, params);
        // 标题栏留在外面, 返回和右边按钮仍可点; 标题栏布局变化时跟着调整
        titleBar = activity.findViewById(R.id.title_bar_layout);
        if (titleBar != null) {
            titleBarListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    placeBelowTitleBar(content, params);
                }
            };
            titleBar.addOnLayoutChangeListener(titleBarListener);
            // Places the view once now, because the bar may already be laid out and then no change
            // would fire the listener.
            placeBelowTitleBar(content, params);
        }
    }

    private void placeBelowTitleBar(FrameLayout content, FrameLayout.LayoutParams params) {
        // Finds the bar's bottom in content-frame coordinates: its own bottom plus the top of each
        // ancestor up to the frame. A bottom of 48 inside a container at top 10 gives 58.
        int y = titleBar.getBottom();
        for (ViewParent p = titleBar.getParent(); p instanceof View && p != content; p = p.getParent()) {
            y += ((View) p).getTop();
        }
        // Setting the params requests another layout, which can fire the title bar listener again;
        // updating only on a real change stops that loop.
        if (params.topMargin != y) {
            params.topMargin = y;
            loadNullLayout.setLayoutParams(params);
        }
    }

    public View getLoadNullLayout() {
        return loadNullLayout;
    }

    public void closeLoadExceptionView() {
        if (titleBar != null) {
            titleBar.removeOnLayoutChangeListener(titleBarListener);
            titleBar = null;
        }
        ViewGroup parent = (ViewGroup) loadNullLayout.getParent();
        if (parent != null) {
            parent.removeView(loadNullLayout);
        }
    }
}

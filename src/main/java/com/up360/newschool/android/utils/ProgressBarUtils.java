/*
 * Shows and hides a progress overlay found by the fixed id progressLayout in the host activity.
 * showProgressBar looks it up each time. closeProgressBar acts only on the view the last show
 * found and then drops it, so closing twice or without a show does nothing.
 */
package com.up360.newschool.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.up360.parentsschool.android.activity.R;

public class ProgressBarUtils {

	private RelativeLayout progressRelativeLayout;
	private Context context;

	public ProgressBarUtils(Context context) {
		this.context = context;
	}

	/**
	 * 
	 * 显示进度条
	 */
	public void showProgressBar() {
		// The cast throws ClassCastException unless the context is an Activity.
		progressRelativeLayout = (RelativeLayout) ((Activity) context)
				.findViewById(R.id.progressLayout);
		if (progressRelativeLayout != null) {
			progressRelativeLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * 关闭进度条
	 */
	public void closeProgressBar() {
		if (progressRelativeLayout != null) {
			progressRelativeLayout.setVisibility(View.GONE);
			progressRelativeLayout = null; 
		}
	}
}

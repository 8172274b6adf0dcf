/*
 * setPics replaces the children with up to four ImageViews loaded by URL through BitmapUtils.
 * onMeasure gives every child exactly one cell of a grid with a 2dp gap, and onLayout places each
 * child by its index.
 */
package com.up360.newschool.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.up360.parentsschool.android.activity.R;

import java.util.List;

/**
 * A group's avatar: up to 4 member pictures in a 2 x 2 grid.
 */
public class MyGroupLayout extends ViewGroup {
    private static final int MAX_PICS = 4;
    private BitmapUtils bitmapUtils;
    private int gap;

    public MyGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_default);
        // 2dp in pixels, for example 6 on a density-3 screen.
        gap = (int) (2 * getResources().getDisplayMetrics().density);
    }

    public void setPics(List<String> urls) {
        removeAllViews();
        // URLs past the fourth are ignored; the list must not be null.
        for (int i = 0; i < urls.size() && i < MAX_PICS; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView);
            bitmapUtils.display(imageView, urls.get(i));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) (48 * getResources().getDisplayMetrics().density);
        int width = resolveSize(defaultSize, widthMeasureSpec);
        // The height defaults to the resolved width, so the view is square unless the parent fixes
        // its height.
        int height = resolveSize(width, heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Cells split the space left after one gap: 144 px wide with a 6 px gap gives 69 px cells.
        int cellWidth = (width - gap) / 2;
        int cellHeight = (height - gap) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
    }

    // 按行排: 0 1 / 2 3
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The offsets include one gap per step, and positions are relative to this view. With
            // three pictures the bottom-right cell stays empty.
            int left = (i % 2) * (child.getMeasuredWidth() + gap);
            int top = (i / 2) * (child.getMeasuredHeight() + gap);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}

/*
 * The current item is drawn dark between two lines at the vertical center, and its neighbours are
 * drawn lighter. A drag accumulates an offset that shifts all rows, and currentItem steps each
 * time the offset passes half a row. Release snaps the offset to zero with no animation. With
 * cyclic set, indices wrap around the ends; otherwise the first and last items are hard stops.
 */
package com.up360.newschool.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical picker: shows visibleItems rows with the current item in the middle; dragging up
 * or down moves the current item by one row per row height dragged.
 */
public class WheelView extends View {
    private ArrayWheelAdapter<?> adapter;
    /**
     * The number of rows the view is sized for: 5 rows of 40dp give a 200dp default height.
     */
    private int visibleItems = 5;
    private boolean cyclic;
    private int currentItem;
    private int itemHeight;
    // 拖动中未满一行的偏移
    private float offset;
    private float lastY;
    private Paint paint;
    private Paint linePaint;

    public WheelView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        linePaint = new Paint();
        linePaint.setColor(0xff1f7fb5);
        linePaint.setStrokeWidth(density);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        // A new adapter starts at its first item with no drag offset.
        currentItem = 0;
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (120 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        // Defaults to 120dp wide and one row height per visible item.
        int height = resolveSize(itemHeight * visibleItems, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        // 中间一行上下的两条线
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        // The lines are drawn even with no items, so an empty wheel still shows its selection
        // band.
        if (count == 0) {
            return;
        }
        // One extra row is drawn on each side, so rows sliding in during a drag appear before they
        // enter the view; 5 visible items draw offsets -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                // Wraps negative indices too. With count 12 and index -1: -1 % 12 is -1, plus 12
                // is 11, and 11 % 12 is 11.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float rowCenter = centerY + i * itemHeight + offset;
            paint.setColor(i == 0 ? 0xff333333 : 0xff9e9e9e);
            float y = rowCenter - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(adapter.getItem(index), x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getCount();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // 向下拖一行 -> 上一项; 向上拖一行 -> 下一项
                while (count > 0 && offset > itemHeight / 2f) {
                    // Without cycling, the offset is dropped at the first item, so the wheel
                    // cannot move past it.
                    if (!cyclic && currentItem == 0) {
                        offset = 0;
                        break;
                    }
                    currentItem = (currentItem - 1 + count) % count;
                    offset -= itemHeight;
                }
                while (count > 0 && offset < -itemHeight / 2f) {
                    if (!cyclic && currentItem == count - 1) {
                        offset = 0;
                        break;
                    }
                    currentItem = (currentItem + 1) % count;
                    offset += itemHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                break;
        }
        // Returns true for every event so the whole gesture comes to this view.
        return true;
    }
}

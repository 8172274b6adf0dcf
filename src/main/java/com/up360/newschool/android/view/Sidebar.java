/*
 * The SectionIndexer is looked up again on every draw and touch, so the bar follows whatever
 * adapter the list holds at that moment. Labels are spread evenly down the height, and a touch
 * maps to a slot in the same way. setListView must be called before the bar can draw labels or
 * react to touches.
 */
package com.up360.newschool.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The letter bar beside a list: shows the sections of the list's SectionIndexer adapter, one
 * above the other; touching a section jumps the list to its first row.
 */
public class Sidebar extends View {
    private ListView listView;
    private Paint paint;
    private ListAdapter observedAdapter;
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }
    };

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff616161);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    // 列表的 SectionIndexer (去掉头尾视图的包装)
    private SectionIndexer getIndexer() {
        if (listView == null) {
            return null;
        }
        ListAdapter adapter = listView.getAdapter();
        // The list's adapter may have been replaced since the last lookup. The observer moves to
        // the new one, so data changes in it trigger a redraw.
        if (adapter != observedAdapter) {
            if (observedAdapter != null) {
                observedAdapter.unregisterDataSetObserver(observer);
            }
            observedAdapter = adapter;
            if (adapter != null) {
                adapter.registerDataSetObserver(observer);
            }
        }
        // ListView wraps its adapter in a HeaderViewListAdapter when it has header or footer
        // views; the indexer is the wrapped adapter.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    private Object[] getSections(SectionIndexer indexer) {
        Object[] sections = indexer == null ? null : indexer.getSections();
        // No indexer and no sections both give an empty array, so callers need no null checks.
        return sections == null ? new Object[0] : sections;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Object[] sections = getSections(getIndexer());
        if (sections.length == 0) {
            return;
        }
        float itemHeight = (float) getHeight() / sections.length;
        float x = getWidth() / 2f;
        for (int i = 0; i < sections.length; i++) {
            // This baseline centers the text in its slot. Ascent is negative, so subtracting half
            // of ascent plus descent moves the baseline below the slot center. With 260 px and 26
            // sections each slot is 10 px tall, and section 3 centers at 35.
            float y = itemHeight * i + itemHeight / 2 - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            SectionIndexer indexer = getIndexer();
            Object[] sections = getSections(indexer);
            if (sections.length > 0) {
                // Clamped because a drag can go above or below the bar. With 26 sections over 260
                // px, y = 265 gives 26, clamped to 25, and y = -20 gives -2, clamped to 0.
                int section = (int) (event.getY() / getHeight() * sections.length);
                section = Math.max(0, Math.min(sections.length - 1, section));
                int position = indexer.getPositionForSection(section);
                // getPositionForSection counts rows of the wrapped adapter, while setSelection
                // also counts header rows, hence the header count added.
                listView.setSelection(position + listView.getHeaderViewsCount());
            }
            // Claiming DOWN is what lets the following MOVE events reach this view.
            return true;
        }
        return super.onTouchEvent(event);
    }
}

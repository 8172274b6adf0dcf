/*
 * Caches a row view's child lookups in a SparseArray kept as the row's tag, so findViewById runs
 * once per id for each recycled row. The row's tag must be left for this use: any other non-null
 * tag makes the cast fail.
 */
package com.up360.newschool.android.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * @desc 列表行的控件缓存：找过的控件存在convertView的tag里
 **/
public class ViewHolderUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            convertView.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        // A lookup that found nothing is stored as null and retried on the next call.
        if (childView == null) {
            childView = convertView.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}

/*
 * Binds rows of a group-notice cursor to the notice row layout, showing the title, the group name
 * as the second line, a formatted insert time and an unread marker. Columns are looked up by name
 * on every bind, so the cursor must carry title, groupName, insertTime and isRead, plus the _id
 * column that CursorAdapter needs.
 */
package com.up360.newschool.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.up360.newschool.android.utils.TimeUtils;
import com.up360.parentsschool.android.activity.R;

/**
 * 群公告列表，行来自 groupMsg 的查询（_id, title, content, groupName, insertTime, isRead）
 */
public class GGroupNoticeAdapter extends CursorAdapter {

    public GGroupNoticeAdapter(Context context, Cursor c) {
        // The false flag turns off automatic requery, so the caller must supply a new cursor when
        // the data changes.
        super(context, c, false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_listview_notice, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.item_notice_title_text)).setText(cursor.getString(cursor.getColumnIndex("title")));
        ((TextView) view.findViewById(R.id.item_notice_content_text)).setText(cursor.getString(cursor.getColumnIndex("groupName")));
        ((TextView) view.findViewById(R.id.item_notice_sendtime_text)).setText(
                TimeUtils.getTimeFormat(cursor.getLong(cursor.getColumnIndex("insertTime"))));
        // Only an isRead value of exactly "0" shows the marker; null or any other text hides it.
        view.findViewById(R.id.item_notice_unread_text).setVisibility(
                "0".equals(cursor.getString(cursor.getColumnIndex("isRead"))) ? View.VISIBLE : View.GONE);
    }
}

/*
 * Shows each given string as one text row, reusing a recycled row view when the list supplies one.
 */
package com.up360.newschool.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.up360.parentsschool.android.activity.R;

import java.util.ArrayList;

/**
 * One text row per string, for the lists shown inside a CustomDialog.
 */
public class DialogListviewAdapter extends AdapterBase<String> {

    public DialogListviewAdapter(Context con, ArrayList<String> items) {
        super(con);
        // appendToList adds the strings to the empty base list and notifies the view, so the rows
        // exist as soon as construction ends.
        appendToList(items);
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_listview_customdialog_text, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.item_listview_text);
        textView.setText(getItem(position));
        return convertView;
    }
}

/*
 * Plain BaseAdapter that shows the type name of each ClassifyBean in a popup text row. The list
 * passed to the constructor is kept as given, not copied, so the caller's later changes to it show
 * up after the list view refreshes. A ViewHolder stored in the row's tag keeps the TextView so
 * recycled rows skip findViewById.
 */
package com.up360.newschool.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.up360.newschool.android.bean.ClassifyBean;
import com.up360.parentsschool.android.activity.R;

import java.util.ArrayList;

public class PClassifyListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<ClassifyBean> classifyBeans;

    public PClassifyListAdapter(Context context,ArrayList<ClassifyBean> classifyBeans) {
        this.classifyBeans = classifyBeans;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return classifyBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return classifyBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow position, not item identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A fresh row is inflated only when there is nothing to recycle; a recycled row reuses the
        // holder kept in its tag.
        if (convertView == null && classifyBeans.size() > 0) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_listview_popup_text, null);
            viewHolder.classifyNameTextView = (TextView) convertView.findViewById(R.id.item_listview_popup_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //赋值
        viewHolder.classifyNameTextView.setText(classifyBeans.get(position).getTypeName());

        return convertView;
    }

    /**
     * Caches the single name TextView of a row.
     */
    class ViewHolder {
        private TextView classifyNameTextView;
    }
}

package com.up360.newschool.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class GroupAdapter<T> extends AdapterBase<T> {

    public GroupAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}

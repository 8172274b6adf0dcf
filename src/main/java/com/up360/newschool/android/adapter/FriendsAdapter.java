package com.up360.newschool.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.up360.newschool.android.bean.FriendsBean;

public class FriendsAdapter extends AdapterBase<FriendsBean> {

    public FriendsAdapter(Context context) {
        super(context);
    }

    public void setSearch(boolean isSearch) {
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}

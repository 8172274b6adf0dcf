package com.up360.newschool.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.up360.newschool.android.bean.NoticeInboxBean;

public class HNoticeInboxListviewAdapter extends AdapterBase<NoticeInboxBean> {

    public HNoticeInboxListviewAdapter(Context context) {
        super(context);
    }

    public void setDensity(float density) {
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}

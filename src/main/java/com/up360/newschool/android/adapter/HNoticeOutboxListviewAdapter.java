package com.up360.newschool.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.up360.newschool.android.bean.NoticeOutboxBean;

public class HNoticeOutboxListviewAdapter extends AdapterBase<NoticeOutboxBean> {

    public HNoticeOutboxListviewAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}

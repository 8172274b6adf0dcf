package com.up360.newschool.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.up360.newschool.android.bean.NoticeInboxBean;

public class HClassNoticeListviewAdapter extends AdapterBase<NoticeInboxBean> {

    public HClassNoticeListviewAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}

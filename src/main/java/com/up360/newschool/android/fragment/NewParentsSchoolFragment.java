package com.up360.newschool.android.fragment;

import android.os.Message;

public class NewParentsSchoolFragment extends BaseFragment {
    public void requestClassify() {
    }

    @Override
    protected void loadViewLayout() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}

package com.up360.newschool.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;

/**
 * Base of the fragments: context is the host Activity and handler answers on this fragment, both
 * set in onAttach. Subclasses call init() (or their own steps) from onCreateView themselves.
 */
public abstract class BaseFragment extends Fragment implements Handler.Callback {
    protected Context context;
    protected Handler handler;

    protected abstract void loadViewLayout();

    protected abstract void setListener();

    protected abstract void initData();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        handler = new Handler(this);
    }

    // 顺序: 先找控件, 再设监听, 最后加载数据
    protected void init() {
        loadViewLayout();
        setListener();
        initData();
    }
}

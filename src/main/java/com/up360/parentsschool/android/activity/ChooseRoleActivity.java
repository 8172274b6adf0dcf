/*
 * Lets a new user pick a role before registering: each button opens RegisterActivity with a type
 * extra of "T" for teacher or "G" for parent. The screen sends no requests, so handleMessage
 * returns false for every message.
 */
package com.up360.parentsschool.android.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ChooseRoleActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.btn_teacher)
    Button btn_teacher;
    @ViewInject(R.id.btn_parent)
    Button btn_parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }


    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void loadViewLayout() {
        // The layout is set before injection so that both button fields resolve.
        setContentView(R.layout.activity_choose_role);
        ViewUtils.inject(this);
    }

    @Override
    protected void initData() {
        setTitleText("选择角色");
    }

    @Override
    protected void setListener() {
        btn_teacher.setOnClickListener(this);
        btn_parent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A new bundle is made on each click and carries only the type extra; clicks on any other
        // view reach the default branch and open nothing.
        Bundle bundle = new Bundle();
        switch (v.getId()) {

            case R.id.btn_parent:
                bundle.putString("type","G");
                activityIntentUtils.turnToActivity(RegisterActivity.class, bundle);

                break;
            case R.id.btn_teacher:
                bundle.putString("type","T");
                activityIntentUtils.turnToActivity(RegisterActivity.class, bundle);
                break;
            default:
                break;
        }
    }
}

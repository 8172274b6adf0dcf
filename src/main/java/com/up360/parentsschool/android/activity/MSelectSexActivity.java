/*
 * Offers the two entries of SEXES in a list and returns the tapped one as an id and a name. The
 * public static getSexName maps an id back to its name. Both directions use the same
 * index-plus-one rule, so they stay in step.
 */
package com.up360.parentsschool.android.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 选择性别：交回 "sexId"（"1" 男，"2" 女）和 "sex"（名称）
 */
public class MSelectSexActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /** 下标+1 即性别ID */
    private static final String[] SEXES = {"男", "女"};
    @ViewInject(R.id.select_sex_listview)
    private ListView sexListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_selsect_sex);
        ViewUtils.inject(this);
        init();
    }

    @Override
    protected void loadViewLayout() {
        setTitleText("性别");
    }

    @Override
    protected void setListener() {
        sexListView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        sexListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, SEXES));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // Position 0 gives "1" and position 1 gives "2", which is the rule getSexName reverses.
        bundle.putString("sexId", String.valueOf(position + 1));
        bundle.putString("sex", SEXES[position]);
        // With operationType "update_child", the reply goes through setResult; otherwise the child
        // info screen is relaunched.
        MNameActivity.reply(this, bundle, "update_child".equals(getIntent().getStringExtra("operationType")));
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /** 性别ID对应的名称，不认识的ID原样返回 */
    public static String getSexName(String sexId) {
        // Ids are compared as strings, so "1" maps to 男, but "01" or " 1" matches nothing and
        // comes back unchanged, as does null.
        for (int i = 0; i < SEXES.length; i++) {
            if (String.valueOf(i + 1).equals(sexId)) {
                return SEXES[i];
            }
        }
        return sexId;
    }
}

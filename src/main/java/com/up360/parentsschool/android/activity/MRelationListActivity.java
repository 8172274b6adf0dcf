/*
 * Lists the relation names parsed from the "relationlist" preference string. On a tap, it returns
 * the chosen relation's id and name through MNameActivity.reply. The adapter shows the names in
 * the same order as relationBeans, so one list position indexes both.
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
import com.up360.newschool.android.bean.RelationBean;
import com.up360.newschool.android.utils.JsonParseUtils;

import java.util.ArrayList;

/**
 * 与孩子的关系：列表来自 relationlist，交回 "relationId" 和 "relation"（名称）
 */
public class MRelationListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.m_relation_listview)
    private ListView relationListView;
    /**
     * Kept after initData so that onItemClick can map the tapped position back to the bean that
     * holds the id.
     */
    private ArrayList<RelationBean> relationBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_relation_list);
        ViewUtils.inject(this);
        init();
    }

    @Override
    protected void loadViewLayout() {
        setTitleText("与孩子的关系");
    }

    @Override
    protected void setListener() {
        relationListView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        relationBeans = JsonParseUtils.parseRelationJson(sharedPreferencesUtils.getStringValues("relationlist"));
        ArrayList<String> names = new ArrayList<String>();
        // Names are copied in list order, so row n in the view is relationBeans.get(n).
        for (RelationBean relationBean : relationBeans) {
            names.add(relationBean.getRelation());
        }
        relationListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putString("relationId", relationBeans.get(position).getId());
        bundle.putString("relation", relationBeans.get(position).getRelation());
        // With operationType "update_child", the pair is returned through setResult; otherwise the
        // child info screen is relaunched and gets the pair in onNewIntent.
        MNameActivity.reply(this, bundle, "update_child".equals(getIntent().getStringExtra("operationType")));
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}

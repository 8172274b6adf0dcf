/*
 * Builds a flat list of areas from the "province_info" preference and lets the user tap one while
 * typing the school name. That preference is a JSON array of provinces, each holding an "areas"
 * array. The starting area code, area label and school name come from the caller's extras, so an
 * untouched area is returned as it arrived. The right title button checks the name and replies by
 * relaunching the child info screen.
 */
package com.up360.parentsschool.android.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 选择学校：地区从 province_info 中选，学校名称手填；交回 "areaCode"（选过地区时）和 "schoolName"
 */
public class MSelectSchoolActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    @ViewInject(R.id.city_text)
    private TextView cityTextView;
    @ViewInject(R.id.m_select_city_listview)
    private ListView cityListView;
    @ViewInject(R.id.school_name__text)
    private EditText schoolEditText;
    /** "省 区" 和对应的地区编码 */
    private ArrayList<String> areaNames = new ArrayList<String>();
    /**
     * Parallel to areaNames: the same index gives a label and its code.
     */
    private ArrayList<String> areaCodes = new ArrayList<String>();
    /**
     * Null until the caller passes a code or an area is tapped; only a non-null code is sent back.
     */
    private String areaCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_select_school);
        ViewUtils.inject(this);
        init();
    }

    @Override
    protected void loadViewLayout() {
        setTitleText("学校");
        showRightBtn("确定");
    }

    @Override
    protected void setListener() {
        tabRightButton.setOnClickListener(this);
        cityListView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        areaCode = getIntent().getStringExtra("areaCode");
        cityTextView.setText(getIntent().getStringExtra("cityName"));
        schoolEditText.setText(getIntent().getStringExtra("schoolName"));
        // A missing preference falls back to "[]", which gives an empty area list.
        JSONArray provinces = JSON.parseArray(sharedPreferencesUtils.getStringValues("province_info", "[]"));
        for (int i = 0; i < provinces.size(); i++) {
            JSONObject province = provinces.getJSONObject(i);
            JSONArray areas = province.getJSONArray("areas");
            for (int j = 0; j < areas.size(); j++) {
                // Each area adds one row, so a province with three areas yields three rows, each
                // labelled with the province name, a space and the area name.
                areaNames.add(province.getString("province") + " " + areas.getJSONObject(j).getString("area"));
                areaCodes.add(areas.getJSONObject(j).getString("areaCode"));
            }
        }
        cityListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, areaNames));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tapped row replaces the code that came from the caller's extras.
        areaCode = areaCodes.get(position);
        cityTextView.setText(areaNames.get(position));
    }

    @Override
    public void onClick(View v) {
        String schoolName = schoolEditText.getText().toString().trim();
        if ("".equals(schoolName)) {
            ToastUtil.show(context, "请填写学校名称");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("schoolName", schoolName);
        // With no code from the caller and no tap, the key is left out of the reply rather than
        // sent as null.
        if (areaCode != null) {
            bundle.putString("areaCode", areaCode);
        }
        // 孩子资料页总是用 turnToActivity 打开本页，结果走 onNewIntent
        MNameActivity.reply(this, bundle, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}

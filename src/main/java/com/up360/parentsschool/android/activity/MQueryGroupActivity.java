/*
 * Looks up a group by the number typed in. The click builds a one-element groupIds list, wraps it
 * with JsonBuildUtils into a moJson form field and posts it through HttpNewUtils, tagged
 * R.id.getQueryGroup with this screen's handler. handleMessage reads the parsed ResponseResult
 * from msg.obj. On success, the first group found is passed as a Serializable "groupBean" to
 * MJionGroupActivity; an empty list shows a toast instead.
 */
package com.up360.parentsschool.android.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.bean.GroupBean;
import com.up360.newschool.android.bean.ResponseResult;
import com.up360.newschool.android.utils.HttpNewUtils;
import com.up360.newschool.android.utils.JsonBuildUtils;
import com.up360.newschool.android.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 按群编号查找群，找到后进入加入群界面
 */
public class MQueryGroupActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.jion_group_code_edit)
    private EditText codeEditText; //群编号

    @ViewInject(R.id.jion_group_query_btn)
    private Button queryButton; //查找按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_query_group);
        ViewUtils.inject(this);
        init();
    }

    @Override
    protected void loadViewLayout() {
        setTitleText("加入群组");
    }

    @Override
    protected void setListener() {
        queryButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View view) {
        // The request carries a list, here always holding one id: the trimmed text of the box.
        List<String> groupIds = new ArrayList<String>();
        groupIds.add(codeEditText.getText().toString().trim());
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("groupIds", groupIds);
        RequestParams requestParams = new RequestParams();
        // The same service address is embedded in the moJson body and is also the target of the
        // post.
        requestParams.addBodyParameter("moJson", JsonBuildUtils.getConsMapJson("http://service.example/05/1", paramsMap, this));
        // The anonymous TypeReference keeps the generic List<GroupBean> type, so fastjson can
        // parse the data field into GroupBean objects.
        new HttpNewUtils<List<GroupBean>>(this, requestParams, "http://service.example/05/1", R.id.getQueryGroup, handler,
                new TypeReference<ResponseResult<List<GroupBean>>>() { }).httpPost();
    }

    @Override
    public boolean handleMessage(Message msg) {
        ResponseResult<List<GroupBean>> result = (ResponseResult<List<GroupBean>>) msg.obj;
        // A result code other than 1 shows neither the next screen nor the toast.
        if (result.getResult() == 1) {
            if (result.getData() != null && result.getData().size() > 0) {
                Bundle bundle = new Bundle();
                // When several groups come back, only the first one is used.
                bundle.putSerializable("groupBean", result.getData().get(0));
                activityIntentUtils.turnToNextActivity(MJionGroupActivity.class, bundle);
            } else {
                ToastUtil.show(this, "没有找到该群");
            }
        }
        return false;
    }
}

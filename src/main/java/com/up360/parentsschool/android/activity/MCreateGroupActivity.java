/*
 * Collects a group name and a Chinese nickname, validates them and posts a create-group request
 * whose parsed reply arrives in handleMessage. On a result of 1 it opens
 * MGroupOperationSuccessActivity with the create operation type and the returned group, and raises
 * the static change flags of the groups list, the mine fragment and the main activity. Any other
 * result only shows a failure toast.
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
import com.up360.newschool.android.fragment.MineFragment;
import com.up360.newschool.android.utils.HttpNewUtils;
import com.up360.newschool.android.utils.InputValidateUtils;
import com.up360.newschool.android.utils.JsonBuildUtils;
import com.up360.newschool.android.utils.ToastUtil;

import java.util.HashMap;

/**
 * 创建群页面
 */
public class MCreateGroupActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.create_group_name_edit)
    private EditText groupNameEditText;  //群名称

    @ViewInject(R.id.create_group_nickname_edit)
    private EditText nickNameEditText;  //中文昵称

    @ViewInject(R.id.create_group_create_btn)
    private Button createButton;  //创建群按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_create_group);
        // Injection must follow setContentView, because the @ViewInject ids are looked up in the
        // inflated layout, and must come before init so the view fields are filled before anything
        // touches them.
        ViewUtils.inject(this);
        init();
    }

    @Override
    protected void loadViewLayout() {
        setTitleText("创建群");
        nickNameEditText.setHint("请输入中文昵称");
    }

    @Override
    protected void setListener() {
        createButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean handleMessage(Message msg) {
        // The message object is cast to the reply type given to HttpNewUtils. A result of 1 counts
        // as success, and every other value takes the failure branch.
        ResponseResult<GroupBean> bean = (ResponseResult<GroupBean>)msg.obj;
        if (bean.getResult() == 1) {
            GroupBean groupBean = bean.getData();
            Bundle bundle = new Bundle();
            // The string "group_operation_type_create" is the exact value
            // MGroupOperationSuccessActivity compares against to pick the create title and the
            // admin identity.
            bundle.putString("operationType", "group_operation_type_create");
            bundle.putSerializable("groupBean", groupBean);
            activityIntentUtils.turnToNextActivity(MGroupOperationSuccessActivity.class, bundle);
            GroupsListActivity.isChange = true;
            MineFragment.isUserInfoChange = true;
            MainActivity.isConversationChange = true;
            ToastUtil.show(this, "创建群成功");
        } else {
            ToastUtil.show(this, "创建群失败");
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.create_group_create_btn:   //创建群的点击事件
                requestCreateGroup();
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void requestCreateGroup() {
        // Both inputs are trimmed first, so a field holding only spaces counts as empty.
        String groupName = groupNameEditText.getText().toString().trim();
        String nickName = nickNameEditText.getText().toString().trim();
        // Only the first failing check shows a toast. For example, an empty group name together
        // with a non-Chinese nickname shows only "请输入群名称". The group-name length is checked last.
        if ("".equals(groupName)) {
            ToastUtil.show(this, "请输入群名称");
        } else   if ("".equals(nickName)) {
            ToastUtil.show(this, "请输入昵称");
        } else if (!InputValidateUtils.isChinese(nickName)) {
            ToastUtil.showToast(this, "昵称只能包含中文");
        } else if (nickName.length() > 15) {
            ToastUtil.showToast(this, "昵称长度不能超过15个字");
        } else  if (groupName.length() > 15) {
            ToastUtil.showToast(this, "群名称长度不能超过15个字");
        } else {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("groupName",groupName);
            hashMap.put("groupNickName", nickName);
            // The same URL is both built into the JSON and used as the POST target. The JSON
            // travels as the single body parameter "moJson". R.id.getCreateGroup and the activity
            // handler route the reply back here, and the TypeReference keeps the generic type
            // ResponseResult<GroupBean> for fastjson parsing.
            String json =JsonBuildUtils.getConsMapJson("http://mobile.school.example/05/10", hashMap, this);
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("moJson", json);
            HttpNewUtils<ResponseResult<GroupBean>> httpNewUtils = new HttpNewUtils<ResponseResult<GroupBean>>(context, requestParams, "http://mobile.school.example/05/10", R.id.getCreateGroup, handler
                    , new TypeReference<ResponseResult<GroupBean>>() { });
            httpNewUtils.httpPost();
        }
    }

}

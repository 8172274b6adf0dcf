/*
 * Shows a group passed in the extras and lets the user join it under a Chinese nickname. initData
 * reads the GroupBean and fills the title, number and name. The join button validates the nickname
 * and posts the group id and nickname. The reply, tagged R.id.getJionGroup, reaches handleMessage.
 * On a result of 1, handleMessage opens MGroupOperationSuccessActivity with the join operation
 * type and raises the same static change flags as group creation.
 */
package com.up360.parentsschool.android.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
 * 加入群界面
 */
public class MJionGroupActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This field is set in initData and read again when the join request is built, so initData has
     * to run before the button can be used.
     */
    private GroupBean groupBean; //群信息实体类

    @ViewInject(R.id.jion_group_codes_text)
    private TextView groupCodesTextView; //群编号

    @ViewInject(R.id.jion_group_names_text)
    private TextView groupNameTextView; //群名称

    @ViewInject(R.id.jion_group_nicename_edit)
    private EditText nickNameEditText;  //群昵称

    @ViewInject(R.id.jion_group_jion_btn)
    private Button jionButton;  //加入群按钮
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_jion_group);
        ViewUtils.inject(this);
        init();
    }

    @Override
    protected void loadViewLayout() {
    }

    @Override
    protected void setListener() {
        jionButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The extras must hold a GroupBean under "groupBean". Its name serves as both the page
        // title and the name field.
        Bundle bundle = getIntent().getExtras();
        groupBean = (GroupBean)bundle.getSerializable("groupBean");
        setTitleText(groupBean.getGroupName());
        groupCodesTextView.setText(new StringBuilder().append(groupBean.getGroupId()).toString());
        groupNameTextView.setText(groupBean.getGroupName());
        nickNameEditText.setHint("请输入中文昵称");
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Only messages whose what is R.id.getJionGroup are handled. A result other than 1 shows
        // nothing, unlike the create page, which toasts a failure.
        switch (msg.what) {
            case R.id.getJionGroup:
                ResponseResult<GroupBean> bean = (ResponseResult<GroupBean>) msg.obj;
                if (bean.getResult() == 1) {
                    // This local variable shadows the field, so the success page receives the
                    // group returned by the server rather than the one from the extras.
                    GroupBean groupBean = bean.getData();
                    Bundle bundle = new Bundle();
                    bundle.putString("operationType", "group_operation_type_jion");
                    bundle.putSerializable("groupBean", groupBean);
                    activityIntentUtils.turnToNextActivity(MGroupOperationSuccessActivity.class, bundle);
                    GroupsListActivity.isChange = true;
                    MineFragment.isUserInfoChange = true;
                    MainActivity.isConversationChange = true;
                    ToastUtil.show(this, "加群成功");
                }
                break;
            default:
                break;
        }
        return false;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.jion_group_jion_btn:   // 加入群
                reqeustJionGroup();
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void reqeustJionGroup() {
        String nickname = nickNameEditText.getText().toString().trim();
        // The nickname passes only the empty check and the Chinese-only check. No 15-character
        // limit is applied here.
        if ("".equals(nickname)) {
            ToastUtil.show(this, "请输入昵称");
        } else if (!InputValidateUtils.isChinese(nickname)) {
            ToastUtil.showToast(this, "昵称只能包含中文");
        }
        else {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            // The group id comes from the GroupBean in the extras, not from the text shown in
            // groupCodesTextView.
            hashMap.put("groupId",groupBean.getGroupId());
            hashMap.put("groupNickName", nickname);
            // The request follows the same pattern as group creation: a JSON body under "moJson",
            // posted to the same URL it was built with.
            String json =JsonBuildUtils.getConsMapJson("http://mobile.school.example/05/11", hashMap, this);
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("moJson", json);
            HttpNewUtils<ResponseResult<GroupBean>> httpNewUtils = new HttpNewUtils<ResponseResult<GroupBean>>(context, requestParams, "http://mobile.school.example/05/11", R.id.getJionGroup, handler
                    , new TypeReference<ResponseResult<GroupBean>>() { });
            httpNewUtils.httpPost();
        }
    }
}

/*
 * Shows the outcome of creating or joining a group from the intent extras. The "operationType"
 * string chooses the title, button label and identity text. The serialized GroupBean, if present,
 * fills the group number and name. The know button closes the page, and handleMessage does
 * nothing.
 */
package com.up360.parentsschool.android.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.bean.GroupBean;

/**
 * 创建或加入群成功页
 */
public class MGroupOperationSuccessActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.know_btn)
    private Button btn_know;//关闭当前页的按钮

    @ViewInject(R.id.group_code_text)
    private TextView groupCodeTextView; //群编号提示性文字

    @ViewInject(R.id.group_name_text)
    private TextView groupNameTextView; //群名称提示性文字

    @ViewInject(R.id.my_identity_text)
    private TextView myIdentityTextView; //我在群里的身份提示性文字

    @ViewInject(R.id.create_group_success_hint)
    private TextView createSuccessHint; //创建成功提示文字

    private String operationType;  //这个页面的操作性（加入或者创建）

    private GroupBean groupBean;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_group_operation_success);
        ViewUtils.inject(this);
        init();
    }

    @Override
    protected void loadViewLayout() {
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // The extras must carry "operationType". The join value is spelled
        // "group_operation_type_jion", matching what MJionGroupActivity puts. Any other value
        // leaves the title and identity text as the layout set them.
        operationType = bundle.getString("operationType");
        groupBean = (GroupBean)bundle.getSerializable("groupBean");
        if (operationType.equals("group_operation_type_jion")) { // 加入成功
            setTitleText("加入成功");
            // A join hides the create-only hint and relabels the button. A create keeps both as
            // laid out.
            createSuccessHint.setVisibility(View.GONE);
            btn_know.setText("确定");
            myIdentityTextView.setText("成员");
        } else if (operationType.equals("group_operation_type_create")) { // 创建成功
            setTitleText("创建成功");
            myIdentityTextView.setText("管理员");
        }

        // With no groupBean extra, the number and name views keep their layout text.
        if (groupBean != null) {
            // The StringBuilder turns the group id into a String before it is shown.
            groupCodeTextView.setText(new StringBuilder().append(groupBean.getGroupId()).toString());
            groupNameTextView.setText(groupBean.getGroupName());
        }
    }

    @Override
    protected void setListener() {
        btn_know.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.know_btn:  //关闭当前页
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {

        super.onResume();

    }


    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

}

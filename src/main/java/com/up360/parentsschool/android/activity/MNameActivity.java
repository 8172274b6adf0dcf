/*
 * Edits a name, prefilled from the "value" extra, and returns the trimmed text. It also defines
 * the static reply helper that the other picker screens use to hand a Bundle back to
 * MChildInfoOfAddActivity. Whether that result goes through setResult or through a relaunch
 * depends on whether operationType is "update_child".
 */
package com.up360.parentsschool.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.utils.ToastUtil;

/**
 * 修改姓名：输入的姓名以 "name" 交回孩子资料页
 */
public class MNameActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.mine_name_edit)
    private EditText nameEditText;
    @ViewInject(R.id.mine_next_btn)
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_name);
        // ViewUtils.inject fills the @ViewInject fields, and the overrides below read them, so it
        // is called before init.
        ViewUtils.inject(this);
        init();
    }

    @Override
    protected void loadViewLayout() {
        setTitleText("姓名");
    }

    @Override
    protected void setListener() {
        saveButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        nameEditText.setText(getIntent().getStringExtra("value"));
    }

    @Override
    public void onClick(View v) {
        // The text is trimmed, so a name made only of spaces counts as empty and shows the prompt.
        String name = nameEditText.getText().toString().trim();
        if ("".equals(name)) {
            ToastUtil.show(context, "请输入姓名");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        // Only the "update_child" operation replies through setResult; any other or missing
        // operationType relaunches the child info screen instead.
        reply(this, bundle, "update_child".equals(getIntent().getStringExtra("operationType")));
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * 把选择结果交回孩子资料页后关闭本页：forResult 时用 setResult（onActivityResult），
     * 否则以 CLEAR_TOP|SINGLE_TOP 重新启动孩子资料页（onNewIntent），extras 只有交回的键
     */
    static void reply(Activity activity, Bundle bundle, boolean forResult) {
        Intent intent = new Intent(activity, MChildInfoOfAddActivity.class).putExtras(bundle);
        if (forResult) {
            activity.setResult(RESULT_OK, intent);
        } else {
            // CLEAR_TOP finishes the screens above an existing child info screen, and SINGLE_TOP
            // delivers the intent to that instance instead of creating a new one.
            activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        // Both paths finish the picker, so it does not stay in the back stack.
        activity.finish();
    }
}

/*
 * Login screen that takes an account and password and hands them to LoginUtils, which sends the
 * request and reports back through the shared handler. handleMessage passes only successful login
 * results (result == 1) back to LoginUtils to finish the login. The same login call starts from
 * the button and from Enter in the password field. Other taps open registration
 * (ChooseRoleActivity) or password recovery (GetAuthCodeActivity). A global-layout listener
 * scrolls the root layout so the login button stays above the soft keyboard.
 */
package com.up360.parentsschool.android.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.bean.ResponseResult;
import com.up360.newschool.android.bean.UserInfoBeans;
import com.up360.newschool.android.utils.LoginUtils;
import com.up360.newschool.android.view.ClearEditText;

/**
 * @description 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "LoginActivity";

    @ViewInject(R.id.login_user_edit)
    private ClearEditText userEditText;
    @ViewInject(R.id.login_passwd_edit)
    private ClearEditText passEditText;
    @ViewInject(R.id.login_btn)
    private Button loginButton;
    @ViewInject(R.id.login_find_passwd_text)
    private TextView findPasswdTextView;
    @ViewInject(R.id.login_register_text)
    private TextView loginRegsiterText;
    @ViewInject(R.id.login_main_layout)
    private RelativeLayout mainLayout;
    private LoginUtils loginUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The annotated fields stay null until this injection runs, so it must come before
        // controlKeyboardLayout and anything else that touches the views.
        ViewUtils.inject(this);
        controlKeyboardLayout(mainLayout, loginButton);//防遮挡
        // LoginUtils gets this activity's handler, so network replies arrive in handleMessage
        // below with msg.what set to the request id.
        loginUtils = new LoginUtils(context,handler);
        init();//开始初始化本页面--父类BaseActivity
    }

    /**
     * 重写handleMessage方法，按请求id分发请求回来的消息
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case R.id.getLogin:
                ResponseResult<UserInfoBeans> loginBean = (ResponseResult<UserInfoBeans>) msg.obj;
                // Results other than 1 are dropped here, so a failed login is not passed back to
                // LoginUtils.
                if (loginBean.getResult() == 1) {
                    loginUtils.handleMessage(R.id.getLogin,loginBean);
                }
                break;
           case R.id.getRegisterLogin:
                ResponseResult<String> bean = (ResponseResult<String>) msg.obj;
                bean.getResult();
                break;

        }
        return false;
    }

    /**
     * 界面布局和标题和输入框内容初始化
     */
    @Override
    protected void loadViewLayout() {
        setTitleText("登录");

        // The last saved user name is prefilled, and the cursor is placed at its end so typing
        // continues after it.
        userEditText.setText(sharedPreferencesUtils.getStringValues("userName"));
        userEditText.setSelection(sharedPreferencesUtils.getStringValues("userName").length());

        //密码输入框监听回车key事件
        passEditText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checking ACTION_DOWN means one Enter press sends one login, not a second one on
                // key up. Returning false lets the field still handle the key itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    loginUtils.login(userEditText.getText().toString().trim(), passEditText.getText().toString().trim());
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * 设置监听，目前是登录按钮、找回密码和注册
     */
    @Override
    protected void setListener() {
        loginButton.setOnClickListener(this);
        findPasswdTextView.setOnClickListener(this);
        loginRegsiterText.setOnClickListener(this);
    }

    /**
     * 对按钮点击事件作处理
     * @param v 点击的按钮
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                // Both fields are trimmed, so spaces typed before or after the account or password
                // are not sent.
                loginUtils.login(userEditText.getText().toString().trim(), passEditText.getText().toString().trim());
                break;
            case R.id.login_register_text:
                activityIntentUtils.turnToActivity(ChooseRoleActivity.class);
                break;
            case R.id.login_find_passwd_text:
                Bundle bundle = new Bundle();
                // The operateType value tells GetAuthCodeActivity that the code is being requested
                // to reset the password.
                bundle.putString("operateType", "get_authcode_update_pwd");
                activityIntentUtils.turnToActivity(GetAuthCodeActivity.class,bundle);
                break;
            case R.id.search_clear:
                userEditText.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * 键盘弹出时滚动界面，防止输入时控件被遮挡
     * @param root
     * @param scrollToView
     */
    private void controlKeyboardLayout(final View root, final View scrollToView) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // rect receives the part of the window that is still visible once the keyboard
                    // is open.
                    Rect rect = new Rect();
                    // 获取root在窗体的可视区域
                    root.getWindowVisibleDisplayFrame(rect);
                    // 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
                    int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;
                    // 若不可视区域高度大于100，则键盘显示
                    if (rootInvisibleHeight > 100) {
                        int[] location = new int[2];
                        // 获取scrollToView在窗体的坐标
                        scrollToView.getLocationInWindow(location);
                        // 计算root滚动高度，使scrollToView在可见区域的底部
                        int srollHeight = (location[1] + scrollToView.getHeight()) - rect.bottom;
                        if (srollHeight > 0) {
                            // The scroll happens only when the button's bottom is below the
                            // visible area, so a button already in view is not moved.
                            root.scrollTo(0, srollHeight);
                        }
                    }else {
                        // 键盘隐藏
                        root.scrollTo(0, 0);
                    }
                }
            });
    }
}

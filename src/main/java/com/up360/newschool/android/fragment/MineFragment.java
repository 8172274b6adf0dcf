/*
 * Shows the signed-in user's profile and children and routes taps to the add-child, group and
 * message-setting screens. What it draws comes from two preferences: isLogin, and a cached
 * userInfo JSON from the /04/2 request, with the login-time data from getCacheInfo used while that
 * JSON is empty. Each onResume redraws from preferences and, when logged in, requests /04/2 again
 * if the static isUserInfoChange flag is set or no userInfo is cached. The reply arrives in
 * handleMessage, which stores the JSON, clears the flag and redraws; while logged out every tap
 * opens the login page.
 */
package com.up360.newschool.android.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.bean.GenearChild;
import com.up360.newschool.android.bean.ResponseResult;
import com.up360.newschool.android.bean.UserInfoBeans;
import com.up360.newschool.android.utils.HttpNewUtils;
import com.up360.newschool.android.utils.JsonBuildUtils;
import com.up360.newschool.android.view.CircleImageView;
import com.up360.parentsschool.android.activity.BaseActivity;
import com.up360.parentsschool.android.activity.GroupsListActivity;
import com.up360.parentsschool.android.activity.LoginActivity;
import com.up360.parentsschool.android.activity.MAddChildActivity;
import com.up360.parentsschool.android.activity.MChildInfoOfAddActivity;
import com.up360.parentsschool.android.activity.MMessageSettingActivity;
import com.up360.parentsschool.android.activity.R;

import java.util.HashMap;

/**
 * 我的：头像、姓名、手机号，我的孩子（来自 /04/2 的用户信息），添加孩子、我的群组、消息设置入口；
 * 未登录时点任何一项都进入登录页
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    /** 孩子或群组变了：下次 onResume 重新取 /04/2 */
    public static boolean isUserInfoChange = false;

    @ViewInject(R.id.header)
    private CircleImageView headImageView;
    @ViewInject(R.id.mine_name_text)
    private TextView nameTextView;
    @ViewInject(R.id.mine_phone_number_text)
    private TextView mobileTextView;
    @ViewInject(R.id.mine_layout)
    private LinearLayout mineLayout;
    @ViewInject(R.id.mine_child_layout)
    private LinearLayout childLayout;
    @ViewInject(R.id.mine_child_num_text)
    private TextView childNumTextView;
    @ViewInject(R.id.my_children_listview)
    private LinearLayout childrenLayout;
    @ViewInject(R.id.my_children_add_btn)
    private Button addChildButton;
    @ViewInject(R.id.mine_collect_layout)
    private RelativeLayout groupsLayout;
    @ViewInject(R.id.mine_setting_layout)
    private RelativeLayout settingLayout;
    /**
     * Host Activity as a BaseActivity, set in loadViewLayout; source of preferences, navigation
     * and image loading for this screen.
     */
    private BaseActivity activity;
    /**
     * Mirror of the isLogin preference as of the last showUserInfo call.
     */
    private boolean isLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_mine, container, false);
        // Fills the ViewInject fields; it must run before init(), since setListener uses them.
        ViewUtils.inject(this, contentView);
        init();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        showUserInfo();
        // isLogin was just refreshed by showUserInfo, so this sees the current preference.
        // Example: logged in, flag false, userInfo empty gives a request; logged in, flag false,
        // userInfo cached gives none.
        if (isLogin && (isUserInfoChange || "".equals(activity.sharedPreferencesUtils.getStringValues("userInfo")))) {
            requestUserInfo();
        }
    }

    @Override
    protected void loadViewLayout() {
        // context is set in BaseFragment.onAttach, so this cast holds only when the host Activity
        // is a BaseActivity; every later use of activity needs init() to have run it.
        activity = (BaseActivity) context;
    }

    @Override
    protected void setListener() {
        mineLayout.setOnClickListener(this);
        addChildButton.setOnClickListener(this);
        groupsLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == R.id.getUserInfo) {
            // Unchecked cast matching the ResponseResult<String> TypeReference passed in
            // requestUserInfo.
            ResponseResult<String> bean = (ResponseResult<String>) msg.obj;
            if (bean.getResult() == 1) {
                // Stored as the raw JSON text that showUserInfo later parses into UserInfoBeans.
                activity.sharedPreferencesUtils.putStringValues("userInfo", String.valueOf(bean.getData()));
                // Cleared only on result 1, so a failed reply leaves the flag set and the next
                // onResume asks again.
                isUserInfoChange = false;
                showUserInfo();
            }
        }
        // Returning false tells the Handler the callback did not consume the message, so its own
        // handleMessage is also called.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Uses the login state read by the last showUserInfo, which runs on every onResume.
        if (!isLogin) {
            activity.activityIntentUtils.turnToActivity(LoginActivity.class);
            return;
        }
        switch (v.getId()) {
            case R.id.my_children_add_btn:
                activity.activityIntentUtils.turnToActivity(MAddChildActivity.class);
                break;
            case R.id.mine_collect_layout://我的群组
                Bundle bundle = new Bundle();
                bundle.putInt("chatType", 3);
                activity.activityIntentUtils.turnToActivity(GroupsListActivity.class, bundle);
                break;
            case R.id.mine_setting_layout://消息设置
                activity.activityIntentUtils.turnToActivity(MMessageSettingActivity.class);
                break;
            default:
                break;
        }
    }

    /** 有 /04/2 的用户信息用它，否则用登录时缓存的个人信息 */
    private void showUserInfo() {
        isLogin = activity.sharedPreferencesUtils.getBooleanValues("isLogin", false);
        // Cleared before either branch, so rows from an earlier draw never double up or stay after
        // logout.
        childrenLayout.removeAllViews();
        if (!isLogin) {
            nameTextView.setText("点击登录");
            mobileTextView.setText("");
            headImageView.setImageResource(R.drawable.img_default);
            childLayout.setVisibility(View.GONE);
            return;
        }
        String json = activity.sharedPreferencesUtils.getStringValues("userInfo");
        // An empty string means /04/2 has not been cached yet, so the profile saved at login is
        // shown instead.
        UserInfoBeans user = "".equals(json) ? activity.getCacheInfo() : JSON.parseObject(json, UserInfoBeans.class);
        nameTextView.setText(user.getRealName());
        mobileTextView.setText(user.getMobile());
        activity.bitmapUtils.display(headImageView, user.getAvatar());
        // 孩子只属于家长
        childLayout.setVisibility("G".equals(user.getUserType()) ? View.VISIBLE : View.GONE);
        int num = 0;
        if (user.getChildren() != null) {
            for (final GenearChild child : user.getChildren()) {
                // Inflated against childrenLayout with attachToRoot false so the row gets that
                // parent's layout params; addView attaches it below.
                View row = LayoutInflater.from(context).inflate(R.layout.item_listview_mychildren, childrenLayout, false);
                ((TextView) row.findViewById(R.id.item_mychildren_name_text)).setText(child.getRealName());
                // child is final, so each row's listener opens the edit screen for its own child,
                // passed as a Serializable extra with operationType update_child.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("operationType", "update_child");
                        bundle.putSerializable("genearChildBean", child);
                        activity.activityIntentUtils.turnToActivity(MChildInfoOfAddActivity.class, bundle);
                    }
                });
                childrenLayout.addView(row);
                num++;
            }
        }
        // Counts the rows actually added, so it shows 0个 when children is null or empty, even if
        // the section is hidden.
        childNumTextView.setText(num + "个");
    }

    private void requestUserInfo() {
        RequestParams requestParams = new RequestParams();
        // The same URL goes into the moJson body through JsonBuildUtils and to HttpNewUtils as the
        // target; the params map adds nothing beyond what getConsMapJson builds.
        requestParams.addBodyParameter("moJson", JsonBuildUtils.getConsMapJson("http://mobile.app.example/04/2",
                new HashMap<String, Object>(), context));
        // handleMessage expects this reply with what equal to R.id.getUserInfo, on the handler
        // made in onAttach.
        HttpNewUtils<String> httpNewUtils = new HttpNewUtils<String>(context, requestParams,
                "http://mobile.app.example/04/2", R.id.getUserInfo, handler, new TypeReference<ResponseResult<String>>() {
        });
        httpNewUtils.setLoading(false);
        httpNewUtils.httpPost();
    }
}

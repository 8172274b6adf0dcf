/*
 * Binds an existing child account to the current parent. The user enters the child's account and
 * password and picks a relationship from MRelationListActivity, which sends the chosen id back
 * through onActivityResult. requestBindingChild checks the input and posts the account, relation
 * id and MD5-hashed password, wrapped by JsonBuildUtils under "moJson". When handleMessage gets
 * result 1 for R.id.getBindingChild, it closes the screen, sends a one-tap request to join the
 * grade group, and sets MineFragment.isUserInfoChange so the profile screen reloads. The
 * relationship label is always resolved against the relation list cached in preferences.
 */
package com.up360.parentsschool.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.MD5Util;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.bean.RelationBean;
import com.up360.newschool.android.bean.ResponseResult;
import com.up360.newschool.android.fragment.MineFragment;
import com.up360.newschool.android.utils.HttpNewUtils;
import com.up360.newschool.android.utils.JsonBuildUtils;
import com.up360.newschool.android.utils.JsonParseUtils;
import com.up360.newschool.android.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MBindingChildActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the relationship picker, matched in onActivityResult.
     */
    private final int AR_RELATION_CODE = 0;
    @ViewInject(R.id.binding_child_binding_btn)
    private Button bindingButton;
    @ViewInject(R.id.binding_child_username_edit)
    private EditText childUserNameEditText;
    @ViewInject(R.id.binding_child_passwd_edit)
    private EditText childPasswdEditText;
    @ViewInject(R.id.binding_child_relation_text)
    private TextView relationTextView;
    @ViewInject(R.id.binding_child_relation_layout)
    private LinearLayout relationLayout;
    private ArrayList<RelationBean> relationBeans;
    /**
     * Empty means no relationship chosen yet. setRelationText then shows the first cached entry,
     * and requestBindingChild swaps in "1" before sending.
     */
    private String relationId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_m_binding_child );
        ViewUtils.inject( this );

        init();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == R.id.getBindingChild) {
            ResponseResult<String> bean = (ResponseResult<String>) msg.obj;
            if (bean.getResult() == 1) {
                //绑定成功
                finish();
                //一键加入年级群组
                requestAKeyJionGroup();
                MineFragment.isUserInfoChange = true;
            }
        }
        return false;
    }

    @Override
    protected void loadViewLayout() {
        setTitleText( "绑定账号" );
    }

    @Override
    protected void setListener() {
        relationLayout.setOnClickListener( this );//关系布局点击事件
        bindingButton.setOnClickListener( this );//绑定按钮点击事件
    }

    @Override
    protected void initData() {
        setRelationText();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.binding_child_relation_layout:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The current selection is passed so the picker can mark it; "update_child" is the
                // operation mode the picker receives.
                bundle.putString( "relationId", relationId );
                bundle.putString( "operationType", "update_child" );
                intent.setClass( this, MRelationListActivity.class );
                intent.putExtras( bundle );
                startActivityForResult( intent, AR_RELATION_CODE);
                break;
            case R.id.binding_child_binding_btn:
                requestBindingChild();
                break;
            default:
                break;
        }
    }

    /**
     * 绑定孩子请求
     */
    private void requestBindingChild() {
        String account = childUserNameEditText.getText().toString().trim();
        String passwd = childPasswdEditText.getText().toString().trim();

        // Account is checked before password, so when both are empty only the account prompt is
        // shown and nothing is sent.
        if ("".equals( account )) {
            ToastUtil.show( this, "请输入孩子账号" );
        } else if ("".equals( passwd )) {
            ToastUtil.show( this, "请输入孩子密码" );
        } else {
            if ("".equals( relationId )) {
                // The "1" is saved into relationId, so it stays after a failed attempt and
                // setRelationText will look it up on the next refresh.
                relationId = "1";//未选择关系时使用默认关系
            }
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put( "account", account );
            hashMap.put( "relation", relationId );
            // Only the MD5 hash of the trimmed password is sent, never the plain text.
            hashMap.put( "password", MD5Util.stringToMD5( passwd ) );

            String key = JsonBuildUtils.getConsMapJson( "http://mobile.school.example/03/6", hashMap, this );

            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter( "moJson", key );
            // The reply is parsed as ResponseResult<String> and posted to handler with what =
            // R.id.getBindingChild, which handleMessage checks.
            HttpNewUtils httpUtils = new HttpNewUtils<>( context, requestParams,
                    "http://mobile.school.example/03/6", R.id.getBindingChild, handler, new TypeReference<ResponseResult<String>>() {
            } );
            httpUtils.httpPost();
        }

    }


    /**
     * 设置关系文本
     */
    private void setRelationText() {
        // The list is parsed again from the cached "relationlist" JSON on every call. If parsing
        // returns null, the label keeps whatever it showed before.
        relationBeans = JsonParseUtils.parseRelationJson( sharedPreferencesUtils.getStringValues( "relationlist" ) );
        if (relationBeans != null) {
            if (!relationId.equals( "" )) {
                for (int i = 0; i < (relationBeans.size()); i++) {
                    // Ids are compared as strings. If no entry matches, the loop ends without
                    // changing the label.
                    if (relationId.equals( relationBeans.get( i ).getId() )) {
                        relationTextView.setText( relationBeans.get( i ).getRelation() );
                        break;
                    }

                }
            } else {
                relationTextView.setText( relationBeans.get( 0 ).getRelation() );
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        // A cancelled picker (result other than RESULT_OK) leaves relationId and the label
        // unchanged. Only then is data read, so a missing intent on cancel is never touched.
        if (resultCode == RESULT_OK) { // mResultCode ==-1
            Bundle bundle = data.getExtras();
            switch (requestCode) {
                case AR_RELATION_CODE:
                    relationId = bundle.getString( "relationId" );
                    setRelationText();
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * 一键加入年级群组
     */
    private void requestAKeyJionGroup() {
        // The map is empty, so the request body holds only what getConsMapJson adds for this
        // endpoint.
        HashMap<String, Object> hashMap = new HashMap<String, Object>();

        String key = JsonBuildUtils.getConsMapJson( "http://mobile.school.example/05/17", hashMap, this );

        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter( "moJson", key );
        HttpNewUtils httpUtils = new HttpNewUtils<>( context, requestParams,
                "http://mobile.school.example/05/17", R.id.getAKeyJionGroup, handler, new TypeReference<ResponseResult<String>>() {
        } );
        httpUtils.httpPost();
    }

}

/*
 * Keeps three notification toggles, for new-message alerts, sound and vibrate, in step with shared
 * preferences and the Easemob chat options. initData shows the stored values, which default to
 * true. Each toggle listener changes a flag on the one shared chatOptions object, pushes it with
 * setChatOptions and stores the preference. ignoreGroupMsgRemind mutes every known group, or
 * clears the list, and saves and pushes the result the same way.
 */
package com.up360.parentsschool.android.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.bean.GroupBean;
import com.up360.newschool.android.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息通知设置页面
 */
public class MMessageSettingActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.message_new_btn)
    ToggleButton message_new_btn;  // 消息通知

    @ViewInject(R.id.message_voice_btn)
    ToggleButton message_voice_btn;  // 声音

    @ViewInject(R.id.message_vibrate_btn)
    ToggleButton message_vibrate_btn;  // 震动

    /**
     * This object is fetched once in loadViewLayout. Every listener mutates it and hands it back
     * to EMChatManager, so earlier changes carry into later pushes.
     */
    private EMChatOptions chatOptions;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout and view injection happen in loadViewLayout, not here, so the views stay null
        // until it has run. The listeners come last, so showing the stored settings keeps the
        // muted groups.
        loadViewLayout();
        initData();
        setListener();
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_message_setting);
        ViewUtils.inject(this);
        chatOptions = EMChatManager.getInstance().getChatOptions();
    }

    @Override
    protected void initData() {
        setTitleText("消息通知");
        // Missing preferences read as true, so on first use all three toggles show as on.
        boolean isNofify = sharedPreferencesUtils.getBooleanValues(Constants.SHARED_KEY_SETTING_NOTIFICATION, true);
        boolean isSound = sharedPreferencesUtils.getBooleanValues(Constants.SHARED_KEY_SETTING_SOUND, true);
        boolean isVibrate = sharedPreferencesUtils.getBooleanValues(Constants.SHARED_KEY_SETTING_VIBRATE, true);
        message_new_btn.setChecked(isNofify);
        // While notifications are on, the muted-group list is not rewritten here. With
        // notifications off, sound and vibrate are shown off whatever their stored values, and all
        // groups are muted.
        if (isNofify) {
            message_voice_btn.setChecked(isSound);
            message_vibrate_btn.setChecked(isVibrate);
        }
        else {
            message_voice_btn.setChecked(false);
            message_vibrate_btn.setChecked(false);
            ignoreGroupMsgRemind(true);
        }
    }

    @Override
    protected void setListener() {
        message_new_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)  {
                    // Turning notifications back on unmutes the groups, but sound and vibrate stay
                    // off, and so do their stored values, until the user turns them on again.
                    chatOptions.setNotificationEnable(true);
                    EMChatManager.getInstance().setChatOptions(chatOptions);
                    sharedPreferencesUtils.putBooleanValues(Constants.SHARED_KEY_SETTING_NOTIFICATION, true);
                    ignoreGroupMsgRemind(false);
                } else {
                    chatOptions.setNotificationEnable(false);
                    EMChatManager.getInstance().setChatOptions(chatOptions);
                    sharedPreferencesUtils.putBooleanValues(Constants.SHARED_KEY_SETTING_NOTIFICATION, false);
                    sharedPreferencesUtils.putBooleanValues(Constants.SHARED_KEY_SETTING_SOUND, false);
                    sharedPreferencesUtils.putBooleanValues(Constants.SHARED_KEY_SETTING_VIBRATE, false);
                    // These setChecked calls fire the sound and vibrate listeners when the state
                    // changes. With both on, sound goes off first while vibrate is still on, so
                    // nothing is muted yet. Vibrate then goes off with sound already off, which
                    // mutes all groups, and the following line mutes them again.
                    message_voice_btn.setChecked(false);
                    message_vibrate_btn.setChecked(false);
                    ignoreGroupMsgRemind(true);
                }
            }
        });
        message_voice_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chatOptions.setNoticeBySound(true);
                    EMChatManager.getInstance().setChatOptions(chatOptions);
                    sharedPreferencesUtils.putBooleanValues(Constants.SHARED_KEY_SETTING_SOUND, true);
                    // All groups are muted only while neither sound nor vibrate is on, so a change
                    // with vibrate on leaves the muted groups as they are.
                    if (!message_vibrate_btn.isChecked()) {
                        ignoreGroupMsgRemind(false);
                    }
                } else {
                    chatOptions.setNoticeBySound(false);
                    EMChatManager.getInstance().setChatOptions(chatOptions);
                    sharedPreferencesUtils.putBooleanValues(Constants.SHARED_KEY_SETTING_SOUND, false);
                    if (!message_vibrate_btn.isChecked()) {
                        ignoreGroupMsgRemind(true);
                    }
                }
            }
        });

        message_vibrate_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chatOptions.setNoticedByVibrate(true);
                    EMChatManager.getInstance().setChatOptions(chatOptions);
                    sharedPreferencesUtils.putBooleanValues(Constants.SHARED_KEY_SETTING_VIBRATE, true);
                    // Likewise, the muted groups change only while sound is off.
                    if (!message_voice_btn.isChecked()) {
                        ignoreGroupMsgRemind(false);
                    }
                } else {
                    chatOptions.setNoticedByVibrate(false);
                    EMChatManager.getInstance().setChatOptions(chatOptions);
                    sharedPreferencesUtils.putBooleanValues(Constants.SHARED_KEY_SETTING_VIBRATE, false);
                    if (!message_voice_btn.isChecked()) {
                        ignoreGroupMsgRemind(true);
                    }
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }
    /**
     *  版本号
     */
    public String getVersion() {
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            String version = packageInfo.versionName;
            return "V" + version;
        }
        catch (Exception e) {
            e.printStackTrace();
            return  getString(R.string.can_not_find_version_name);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * true collects the hx group id of each group from getGroupList as a string, while false
     * leaves the list empty, which unmutes every group. For hx ids 101 and 202 the stored value is
     * ["101","202"]. The same list is saved under SHARED_KEY_NOT_NOTIFY_GROUP and pushed to the
     * chat options, so both hold the same groups.
     */
    private void ignoreGroupMsgRemind(boolean isIgnore) {
        List<String> ignoreGroupIds = new ArrayList<String>();
        if (isIgnore) {
            List<GroupBean> groupBeans = getGroupList();
            for (int i = 0 ; i < groupBeans.size(); i++) {
                ignoreGroupIds.add(String.valueOf(groupBeans.get(i).getHxGroupId()));
            }
        }
        sharedPreferencesUtils.putStringValues(Constants.SHARED_KEY_NOT_NOTIFY_GROUP, JSON.toJSONString(ignoreGroupIds));
        chatOptions.setReceiveNotNoifyGroup(ignoreGroupIds);
        EMChatManager.getInstance().setChatOptions(chatOptions);
    }
}

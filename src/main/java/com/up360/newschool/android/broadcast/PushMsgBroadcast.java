/*
 * Handles callbacks from the Baidu Frontia push service. onBind saves the push channel id and push
 * user id in shared preferences and broadcasts the close-progress action. onMessage parses each
 * JSON payload and checks the recipient against the id stored under "userId". It then either posts
 * a notification and broadcasts a list refresh, or forces a chat logout. Tag and unbind callbacks
 * do nothing, and each callback rebuilds its helper fields from its own context.
 */
package com.up360.newschool.android.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.easemob.chat.EMChatManager;
import com.up360.newschool.android.bean.NoticeInboxBean;
import com.up360.newschool.android.utils.NotificationUtils;
import com.up360.newschool.android.utils.SharedPreferencesUtils;
import com.up360.newschool.android.utils.Utils;
import com.up360.parentsschool.android.activity.HClassNoticeListActivity;
import com.up360.parentsschool.android.activity.ParentsSchoolDetailActivity;

import java.util.List;

public class PushMsgBroadcast extends FrontiaPushMessageReceiver {

	private NotificationUtils notificationUtils;
	private SharedPreferencesUtils sharedPreferencesUtils;
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		sharedPreferencesUtils = new SharedPreferencesUtils(context);
		// With neither a network nor Wi-Fi, a toast is shown and close-progress is broadcast, but
		// execution still goes on to the errorCode check.
		if (!Utils.isNetworkAvailable(context) && !Utils.isWiFiActive(context)) {
			Toast.makeText(context, "检测不到网络，无法连接到服务器", Toast.LENGTH_SHORT)
			.show();
			Utils.sendBoradcast(context,"com.up360.parentsschool.android.broadcast.closeprogress");
		}
		// Ids are saved only on a successful bind (errorCode 0). On failure nothing is stored, and
		// if the network was up no close-progress broadcast is sent.
		if (errorCode == 0) {
			sharedPreferencesUtils.putStringValues(
					"channel_id", channelId);
			sharedPreferencesUtils.putStringValues(
					"user_id", userId);
			Utils.sendBoradcast(context,"com.up360.parentsschool.android.broadcast.closeprogress");
			// 填写channel_id,user_id等

			System.out.println(" Constants.BD_CHANNEL_ID: "
					+ sharedPreferencesUtils
							.getStringValues("channel_id")
					+ " Constants.BD_APP_USER_ID :"
					+ sharedPreferencesUtils
							.getStringValues("user_id"));
		}

	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId) {

	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {

	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {

		sharedPreferencesUtils = new SharedPreferencesUtils(context);

		notificationUtils = new NotificationUtils(context);

		System.out.println("push_message------------>"+message);
		
		// The payload must be JSON that fits NoticeInboxBean, because the bean is used below
		// without any check.
		NoticeInboxBean noticeBean = JSON.parseObject(message, NoticeInboxBean.class);

		//判断推送 信息的接收值是否是当前账户
		if(String.valueOf(noticeBean.getRUserId()).equals(sharedPreferencesUtils.getStringValues("userId"))){
			//noticeType =1  转发给 班级通知消息 noticeType = 2 转发给系统通知消息 noticeType = 3 转发到 教育内容推送消息--家长学堂

			Bundle bundle = new Bundle();

			// The recipient check compares String.valueOf of the recipient id with the value under
			// "userId", not the "user_id" key written in onBind; for example, recipient 42 passes
			// only if "42" is stored. Types 1 and 2 open the notice list with the bean attached,
			// type 3 opens the content detail page, 100 forces logout, and any other type is
			// dropped.
			switch (noticeBean.getNoticeType()) {
				case 1://1表示班级通知
					bundle.putSerializable("noticeInbox",noticeBean);
					Intent intent = new Intent();
					intent.setClass(context,HClassNoticeListActivity.class);
					intent.putExtras(bundle);
					// Notifications default to on: the flag "push_" plus the stored user id is
					// read with default true, so only an explicit false hides them. The refresh
					// broadcast below is sent either way.
					if (sharedPreferencesUtils.getBooleanValues("push_"+sharedPreferencesUtils
							.getStringValues("userId"),true)) {
						notificationUtils.createPushNotification("学校通知", noticeBean.getTitle(), noticeBean.getContent(), intent);
					}
					//刷新收件箱数据
					sendBoradcast(context,"com.up360.parentsschool.android.broadcast.refreshnoticelist",1);
					break;
				case 2://2表示系统通知
					bundle.putSerializable("noticeInbox",noticeBean);
					Intent intent2 = new Intent();
					intent2.setClass(context,HClassNoticeListActivity.class);
					intent2.putExtras(bundle);
					if (sharedPreferencesUtils.getBooleanValues("push_"+sharedPreferencesUtils
							.getStringValues("userId"),true)) {
						notificationUtils.createPushNotification("系统通知", noticeBean.getTitle(), noticeBean.getContent(), intent2);
					}
					//刷新收件箱数据
					sendBoradcast(context,"com.up360.parentsschool.android.broadcast.refreshnoticelist",2);
					break;
				case 3://3表示教育内容通知--家长学堂
					// contentId arrives as a string and must parse as a long, since the detail
					// screen receives it as a long under "contentId".
					bundle.putLong("contentId", Long.parseLong(noticeBean.getContentId()));
					Intent intent3 = new Intent();
					intent3.setClass(context,ParentsSchoolDetailActivity.class);
					intent3.putExtras(bundle);
					if (sharedPreferencesUtils.getBooleanValues("push_"+sharedPreferencesUtils
							.getStringValues("userId"),true)) {
						notificationUtils.createPushNotification("家长学堂", noticeBean.getTitle(), noticeBean.getContent(), intent3);
					}
					sendBoradcast(context,"com.up360.parentsschool.android.broadcast.refreshnoticelist",3);
					break;
				// Forced exit logs out of the Easemob chat session and stores force_exit=true; no
				// notification or refresh broadcast is sent for this type.
				case 100:
					//强制退出 就应该退出登录 环信退出登录
					EMChatManager.getInstance().logout();
					sharedPreferencesUtils.putBooleanValues("force_exit",true);
					break;
			}
		}


	}

	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {

	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId) {

	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {

	}
	/*
    *
    * 发送广播
    *
    * */
	public  void sendBoradcast(Context context, String action,int type) {
		// Receivers read the notice type (1, 2 or 3) from the int extra "type". The intent carries
		// only an action, so any receiver registered for it gets it.
		Intent inten = new Intent();
		inten.setAction(action);
		inten.putExtra("type",type);
		context.sendBroadcast(inten);
	}
}

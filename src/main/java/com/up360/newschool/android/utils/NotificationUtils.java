/*
 * Builds and posts one status-bar notification through the system NotificationManager, always
 * under id 0, so each post replaces the one showing and cancel removes it. The public notification
 * object is shared state. It is created once, a create method fills in its layout and click intent
 * and posts it, and callers may later change its contentView and call notifyNotification to
 * refresh it. UpdateVersionUtil does this while a download is in progress.
 */
package com.up360.newschool.android.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.widget.RemoteViews;

import com.up360.parentsschool.android.activity.R;

public class NotificationUtils {

	private NotificationManager notificationManager;
	public Notification notification;
	private Context context;

	public NotificationUtils(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A single Notification is reused by every create call, so the icon set here carries over
		// to both kinds of notification.
		notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
	}

	/**
	 * 创建推送notification
	 * 
	 * @param tickerText
	 * @param title
	 * @param content
	 * @param intent
	 */
	public void createPushNotification(String tickerText, String title, String content, Intent intent) {
		notification.tickerText = tickerText;
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.view_notification_push);
		contentView.setTextViewText(R.id.title_text, title);
		// The content is parsed as HTML markup before being shown in the custom layout.
		contentView.setTextViewText(R.id.content_text, Html.fromHtml(content));
		notification.contentView = contentView;
		// Flags are OR-ed onto the shared object and never cleared, so auto-cancel stays set for
		// any later notification posted from this instance.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Unlike flags, defaults is replaced outright, leaving only the default sound.
		notification.defaults =  Notification.DEFAULT_SOUND;
		// With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent has its
		// extras replaced by this intent's, so a tap opens the latest push.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		notifyNotification();
	}

	public void createPushNotification(String tickerText, String title, String content, Intent intent, boolean isMessage) {
	}
	
	/**
	 * 
	 * 创建升级版本notification
	 *
	 */
	public void createUpdateVersionNotification() {
		notification.tickerText = "版本更新";
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.view_notification_updateversion);
		contentView.setTextViewText(R.id.notification_text, "正在下载.....");
		// Determinate bar with a maximum of 100, starting at 1; the download callback later
		// overwrites both bar and text.
		contentView.setProgressBar(R.id.notification_progressBar, 100, 1, false);
		
		notification.contentView = contentView;
		Intent intent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		notification.contentIntent = contentIntent;
		notifyNotification();
	}

	/**
	 * 
	 * 取消notification
	 *
	 */
	public void cancleNotification() {
		notificationManager.cancel(0);
	}

	/**
	 * 
	 * 发送notification
	 *
	 */
	public void notifyNotification() {
		// Uses the same id 0 as cancleNotification, so the two always refer to the same
		// notification.
		notificationManager.notify(0, notification);
	}
	
	
}

/*
 * Static helpers used across the app. They cover package and manifest lookups, intents for
 * installing, camera, gallery, dialing and SMS, network checks, broadcast helpers, string and HTML
 * formatting, a device identifier and an unread-count badge. installNewApk reads the file
 * UpdateVersionUtil.getSDPath writes. takePhoto and getSystemPhotos cast the Context to Activity
 * and report back to it with request codes 0 and 1 in onActivityResult.
 */
package com.up360.newschool.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.up360.newschool.android.bean.AppInfoBean;
import com.up360.newschool.android.bean.RelationBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Utils {
	/**
	 * One formatter is shared by all callers; SimpleDateFormat keeps internal state, so use from
	 * several threads needs outside synchronization.
	 */
	public static SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");

	/**
	 * 获取当前app版本
	 */
	public static int getVerSion(Context context) throws PackageManager.NameNotFoundException {
		int verCode = -1;
		// Queries a fixed package name, not this app's own. Any exception is swallowed, so callers
		// get -1 instead of the declared NameNotFoundException.
		try {
			verCode = context.getPackageManager().getPackageInfo("com.up360.android.activity", 0).versionCode;
		} catch (Exception e) {
		}
		return verCode;
	}

	/**
	 * 安装新版本apk
	 */
	public static void installNewApk(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(new File(Constants.APP_SDCARD_PATH + "app/", "android_phone_parentsschool.apk"));
		// The APK MIME type makes the system offer the package installer for this file.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 照相
	 */
	public static void takePhoto(Context context) {
		// 使用系统照相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		((Activity) context).startActivityForResult(intent, 0);
	}

	/**
	 * 打开系统图库
	 */
	public static void getSystemPhotos(Context context) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		((Activity) context).startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
	}

	/**
	 * 判断无线网站是否打开
	 * 
	 * @return true：打开，false：没有
	 */
	public static boolean isWiFiActive(Context context) {
		WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		// An IP address of 0 means no address was assigned, so Wi-Fi that is switched on but not
		// connected counts as inactive.
		int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
		if (mWifiManager.isWifiEnabled() && ipAddress != 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 判断是否有网络
	 * 
	 * @param context
	 * @return
	 */

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Short-circuits: a missing service or no active network yields false before isAvailable
		// is asked.
		return cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable();
	}

	/**
	 * 获取APP信息
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	public static AppInfoBean getAppInfo(Context context) {
		AppInfoBean appInfoBean = new AppInfoBean();
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			ApplicationInfo applicationInfo = packageInfo.applicationInfo;
			appInfoBean.setVersionCode(packageInfo.versionCode);
			appInfoBean.setVersionName(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appInfoBean;
	}

	/**
	 * 获取Manifest中meta-data信息
	 * 
	 * @param context
	 * @param metaKey
	 * @return
	 */
	public static String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String apiKey = null;
		// Returns null for a null context or key, a missing metadata bundle, or an absent key.
		if (context != null && metaKey != null) {
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
				if (null != ai) {
					metaData = ai.metaData;
				}
				if (null != metaData) {
					apiKey = metaData.getString(metaKey);
				}
			} catch (PackageManager.NameNotFoundException e) {

			}
		}
		return apiKey;
	}

	/**
	 * 
	 * 注册广播
	 * 
	 * @param context
	 * @param broadcastReceiver
	 */

	public static void registeBroadcast(Context context, BroadcastReceiver broadcastReceiver, String action) {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(action);

		// The caller must later unregister this receiver on the same context, or the registration
		// outlives it.
		context.registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * 
	 * 发送广播
	 */
	public static void sendBoradcast(Context context, String action) {
		Intent inten = new Intent();
		// The broadcast carries only the action, with no extras or target component.
		inten.setAction(action);
		context.sendBroadcast(inten);
	}

	/**
	 * 
	 * 拨打电话
	 * 
	 * @param phoneNum
	 * @param context
	 *
	 */
	public static void callPhone(Context context, String phoneNum) {
		Uri uri = Uri.parse("tel:" + phoneNum);
		// ACTION_DIAL opens the dialer with the number filled in but places no call.
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		context.startActivity(intent);
	}

	public static void sendSMS(Context context,String phoneNum, String body) {
		Uri smsToUri = Uri.parse("smsto:"+phoneNum);  
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);  
		// The sms_body extra fills in the message text in the messaging app that handles smsto.
		intent.putExtra("sms_body", body);  
		context.startActivity(intent);
		
	}

	/**
	 * 
	 * 返回的list转化成map
	 * 
	 * @param enumNames
	 * @return Map<String,Integer>
	 *
	 */
	public static Map<String, Integer> getMapData(List<RelationBean> enumNames) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		// A null list gives an empty map.
		if (enumNames == null) {
			return map;
		}
		for (RelationBean enumName : enumNames) {
			// A repeated relation keeps the last id seen; a non-numeric id throws
			// NumberFormatException.
			map.put(enumName.getRelation(), Integer.parseInt(enumName.getId()));
		}
		return map;
	}

	/**
	 * 
	 * 获取推送参数值
	 * 
	 * @param content
	 * @return
	 *
	 */
	public static String getStatisticsString(String content) {

		// Maps each of six fixed category labels to its statistics key; any other label gives
		// null, and a null content throws NullPointerException.
		if (content.equals("全部消息")) {
			return "ParentsSchoolAll";
		} else if (content.equals("教养方法")) {
			return "ParentsSchoolTeach";
		} else if (content.equals("技能养成")) {
			return "ParentsSchoolSkill";
		} else if (content.equals("政策解读")) {
			return "ParentsSchoolPolicy";
		} else if (content.equals("图书推荐")) {
			return "ParentsSchoolBook";
		} else if (content.equals("其他消息")) {
			return "ParentsSchoolOther";
		}
		return null;
	}

	/**
	 * 
	 * 获取字符串的长度，超过限定长度加省略号
	 * 
	 * @param content
	 * @param length
	 * @return
	 *
	 */
	public static String getStringLength(String content, int length) {

		// Unlike StringUtils.getStringLength this neither handles null nor removes newlines;
		// "abcdef" with length 4 still gives "abcd...".
		if (content.length() > length) {
			content = content.substring(0, length) + "...";
		}

		return content;
	}

	/**
	 * 
	 * 获取自动换行的html中内容
	 * 
	 * @param content
	 * @return
	 *
	 */
	public static String getWrapHtml(String content) {
		String prefix = "<div style=\"word-break:break-all; text-indent: 2em;\" >";
		String defix = "</div>";
		// The div lets long words break anywhere and indents the first line by 2em.
		return prefix + content + defix;
	}

	/**
	 * 
	 * 获取设备唯一标识（由设备号、SIM序列号和ANDROID_ID生成）
	 * 
	 * @param context
	 * @return
	 *
	 */
	public static String getIMEI(Context context) {

		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		// Prefixing "" turns a null from any of the three sources into the text "null", so
		// hashCode below never meets null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
		

		// The high 64 bits come from the ANDROID_ID hash. In the low 64, the device hash sits in
		// the upper half and the SIM hash is OR-ed in; a negative SIM hash is sign-extended, fills
		// the upper half with ones and hides the device part. The same three inputs always give
		// the same UUID.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String imei = deviceUuid.toString();
		return imei;
	}

	/**
	 * 
	 * 设置消息数量和位数
	 * 
	 * @param newsMessageRemindText
	 * @param i
	 * @param density
	 * @return void
	 *
	 */
	public static void showMsgNum(TextView newsMessageRemindText, int i, float density) {
		// The digit count picks the badge width: 7 keeps the current width, 42 sets 28 times
		// density, and 150 sets 33 times density with "99+" shown. Zero or negative hides the
		// badge.
		int length = String.valueOf(i).length();
		if (i > 0) {
			newsMessageRemindText.setVisibility(View.VISIBLE);
			newsMessageRemindText.setText(String.valueOf(i));
			if (length == 2) {
				int width = (int) (28 * density);
				// The cast needs the TextView to sit in a RelativeLayout. A one-digit count never
				// resets the width, so after 42 then 5 the wider size remains.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) newsMessageRemindText
						.getLayoutParams();
				layoutParams.width = width;
				newsMessageRemindText.setLayoutParams(layoutParams);
			} else if (length >= 3) {
				int width = (int) (33 * density);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) newsMessageRemindText
						.getLayoutParams();
				layoutParams.width = width;
				newsMessageRemindText.setLayoutParams(layoutParams);
				newsMessageRemindText.setText("99+");
			}

		} else {
			newsMessageRemindText.setVisibility(View.GONE);
		}
	}

}

/*
 * Runs the in-app upgrade. It asks the server for version data, prompts the user, downloads the
 * package while showing progress in a notification, then starts the installer.
 * requestUpdateVersion only hands the request, the Handler and the R.id.getUpdateVersion tag to
 * HttpNewUtils; onCreateDialog takes the package URL as an argument. The NotificationUtils
 * instance ties the steps together: the notification made before the download is the one onLoading
 * updates and the finish callbacks cancel.
 */
package com.up360.newschool.android.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.up360.newschool.android.bean.ResponseResult;
import com.up360.newschool.android.bean.UpdateVersion;
import com.up360.newschool.android.view.CustomDialog;
import com.up360.parentsschool.android.activity.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpdateVersionUtil {
	private Context context;
	/** 通知管理 **/
	private NotificationUtils notificationUtils;
	private Handler handler;

	/**
	 * 
	 * UpdateVersionUtil
	 *
	 * @param context
	 * @param handler
	 */
	public UpdateVersionUtil(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		notificationUtils = new NotificationUtils(context);
	}

	/**
	 * 
	 * 获取更新版本号
	 *
	 */
	public void requestUpdateVersion() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// Sends the installed version name; Utils.getAppInfo leaves it unset if the package lookup
		// fails.
		paramsMap.put("version", Utils.getAppInfo(context).getVersionName());
		paramsMap.put("sysType", "3");
		paramsMap.put("appId", "4711623");
		paramsMap.put("appName", "android_phone_parentsschool.apk");
		RequestParams param = new RequestParams();
		// The same endpoint string is used to build the JSON body here and as the request URL
		// below, so both must change together.
		param.addBodyParameter("moJson", JsonBuildUtils.getConsMapJson("http://mobile.example//01/1", paramsMap,context));
		HttpNewUtils<ResponseResult<UpdateVersion>> api = new HttpNewUtils<ResponseResult<UpdateVersion>>(context, param, "http://mobile.example//01/1", R.id.getUpdateVersion,
				handler, new TypeReference<ResponseResult<UpdateVersion>>(){});
		api.httpPost();
	}

	/**
	 * 
	 * 提升用户更新
	 *
	 */
	public void onCreateDialog(final String apkUrl) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("版本更新");
		builder.setMessage("检测到新版本");
		builder.setNegativeButton("暂不更新",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("立即更新",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The download goes under Constants.APP_SDCARD_PATH, so it proceeds only
						// when external storage reports MEDIA_MOUNTED; otherwise a toast is shown
						// and nothing starts.
						if (!Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							ToastUtil.show(context, R.string.no_sdcard);
							return;
						}
						// Must come before downLoad, because onLoading writes into
						// notification.contentView, which this call sets.
						notificationUtils.createUpdateVersionNotification();
						downLoad(apkUrl);
					}
				});
		builder.create().show();
	}

	/**
	 * 升级版本下载
	 */
	public void downLoad(String apkUrl) {
		String savePathString = getSDPath();

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(apkUrl, savePathString,
				new RequestCallBack<File>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Percent is computed in long arithmetic and then cast, e.g. 512000 of
						// 2048000 bytes gives 25.
						notificationUtils.notification.contentView
								.setProgressBar(R.id.notification_progressBar,
										100, (int) (current * 100 / total),
										false);
						notificationUtils.notification.contentView
								.setTextViewText(
										R.id.notification_text,
										"正在下载 "
												+ (int) (current * 100 / total)
												+ "%......");
						// Re-posting under id 0 replaces the notification, so the new bar and text
						// appear.
						notificationUtils.notifyNotification();

					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// The progress notification is removed, then the installer opens the file
						// at the path getSDPath built; that path and Utils.installNewApk must stay
						// in step.
						notificationUtils.cancleNotification();
						Utils.installNewApk(context);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						notificationUtils.cancleNotification();
						ToastUtil.show(context, "下载失败");
					}
				});
	}

	/**
	 * 获取sd卡路径
	 * 
	 * @return
	 */
	public String getSDPath() {
		// The directory is created on each call and the fixed file name is the one
		// Utils.installNewApk opens.
		String savePAth = Constants.APP_SDCARD_PATH + "app/";
		FileUtil.createDir(savePAth);
		String savePathString = savePAth + "android_phone_parentsschool.apk";
		return savePathString;
	}
}

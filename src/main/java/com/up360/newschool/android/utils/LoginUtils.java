/*
 * Drives parent login: login checks the input and posts the hashed password, and the reply reaches
 * the handler as a Message tagged getLogin. handleMessage takes that id and result, stores the
 * user in shared preferences, sets the global user id, opens MainActivity and starts two
 * background threads. One thread retries Baidu push startup and then registers the device's push
 * ids with the server. The other logs into the Easemob chat service with the user id and records
 * whether it worked. checkLogin stores the user name that cachePersonInfo later writes, so login
 * must run on the same instance before handleMessage.
 */
package com.up360.newschool.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.android.pushservice.PushManager;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.MD5Util;
import com.up360.newschool.android.application.MyApplication;
import com.up360.newschool.android.bean.ResponseResult;
import com.up360.newschool.android.bean.UserInfoBeans;
import com.up360.parentsschool.android.activity.MainActivity;
import com.up360.parentsschool.android.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * @desc @登陆注销跳转的设置方法
 **/
public class LoginUtils {
	private Context context;
	private Handler handler;
	public SharedPreferencesUtils sharedPreferencesUtils;
	public ActivityIntentUtils activityIntentUtils;
	private String userName;
	/**
	 * Counts Baidu push start attempts; it lives on this instance and is never reset, so a second
	 * BaiduLogin on the same LoginUtils starts from the old count.
	 */
	private int baiDuYunLoginCount = 0;

	/**
	 * @desc 构造方法
	 * @param context
	 * @param handler
	 **/
	public LoginUtils(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.sharedPreferencesUtils = new SharedPreferencesUtils(context);
		this.activityIntentUtils = new ActivityIntentUtils(context);
	}

	/**
	 * @desc 针对获取handler的不同中的id进行的处理
	 * @param id
	 *            handler的id
	 * @param bean
	 *            上一个请求的结果
	 **/
	public void handleMessage(int id, ResponseResult<?> bean) {
		switch (id) {
		case R.id.getLogin:
			sharedPreferencesUtils.putBooleanValues("isLogin", true);
			sharedPreferencesUtils.putBooleanValues("force_exit", false);
			// The data must be a UserInfoBeans, or the cast throws ClassCastException.
			UserInfoBeans cuser = (UserInfoBeans) bean.getData();
			cachePersonInfo(cuser);//缓存个人信息
			// USER_ID is set before the threads start because the chat login uses it as both name
			// and password.
			Constants.USER_ID = cuser.getUserId();
			//跳转页面
			activityIntentUtils.turnToNextActivity(MainActivity.class);
			new Thread(new BaiduLogin()).start();
			new Thread(new HuanXinLogin()).start();//登陆环信
			break;
		default:
			break;
		}
	}
	
	/**
	 * 检查百度云是否已获取channel_id和user_id
	 * 
	 * @return
	 */
	private boolean checkBaiduLogin() {
		boolean flg = false;
		// Baidu counts as registered only when both channel_id and user_id are non-empty in
		// preferences.
		if (!"".equals(sharedPreferencesUtils.getStringValues("channel_id"))
				&& !"".equals(sharedPreferencesUtils.getStringValues("user_id"))) {
			flg = true;
		}
		return flg;
	}

	@SuppressLint("NewApi")
	public void login(String userName, String paswd) {
		if (checkLogin(userName, paswd))
		// 如果验证通过，返回true
		{
			// 封装登陆参数
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("account", userName);
			// Only the MD5 of the password is sent, not the plain text.
			paramsMap.put("password", MD5Util.stringToMD5(paswd));
			paramsMap.put("imei", Utils.getIMEI(context));
			paramsMap.put("appId", "YOUR_APP_ID");
			String url = "http://mobile.school-platform.example/00/1";
			// The URL is passed in so that its path goes into the session key hash.
			String json = JsonBuildUtils.getConsMapJson(url, paramsMap, context);
			RequestParams requestParams = new RequestParams();
			// The whole envelope travels as the single moJson body field, which HttpNewUtils also
			// reads to fill params.
			requestParams.addBodyParameter("moJson", json);
			HttpNewUtils<UserInfoBeans> httpNewUtils = new HttpNewUtils<UserInfoBeans>(
					context, requestParams, url, R.id.getLogin,
					handler, new TypeReference<ResponseResult<UserInfoBeans>>() {
					});
			httpNewUtils.httpPost();
		}

	}

	/**
	 * @desc 验证用户名和密码是否正确
	 * @param userName
	 * @param paswd
	 * @return boolean 如果验证通过，返回true
	 **/
	private boolean checkLogin(String userName, String paswd) {
		// The user name is not trimmed, so a name of spaces passes; the password is trimmed only
		// for this check and is hashed untrimmed.
		if (userName.equals("")) {
			ToastUtil.showToast(context, "请输入用户名！");
			return false;
		}
		if (paswd.trim().equals("")) {
			ToastUtil.showToast(context, "请输入密码！");
			return false;
		}
		// 如果验证通过，把用户名赋值给全局变量
		this.userName = userName;
		return true;
	}

	/**
	 * @desc 登陆成功后方发注册id请求
	 * @return void
	 **/
	private void loginRegister() {
		// Reports app version, device model, OS release and the Baidu channel and user ids from
		// preferences, and the reply reaches the handler as getRegisterLogin; it runs on the
		// BaiduLogin thread after its retries end.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("appVersion", Utils.getAppInfo(context).getVersionName());
		params.put("sysType", "3");
		params.put("mblTag", Build.MODEL);
		params.put("sysVersion", Build.VERSION.RELEASE);
		params.put("appType", "1");
		params.put("appId", "YOUR_APP_ID");
		params.put("channelId",
				sharedPreferencesUtils.getStringValues("channel_id"));
		params.put("appUserId",
				sharedPreferencesUtils.getStringValues("user_id"));
		params.put("userType", sharedPreferencesUtils.getStringValues("userType"));
		String json = JsonBuildUtils.getConsMapJson(
				"http://mobile.school-platform.example/001/01/1", params, context);
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("moJson", json);
		HttpNewUtils<String> httpNewUtils = new HttpNewUtils<String>(context,
				requestParams, "http://mobile.school-platform.example/001/01/1",
				R.id.getRegisterLogin, handler,
				new TypeReference<ResponseResult<String>>() {
				});
		httpNewUtils.httpPost();
	}

	/**
	 * @desc 登陆成功后将一些关键信息放到缓存当中
	 * @param userInfoBeans
	 * @return void
	 **/
	public void cachePersonInfo(UserInfoBeans userInfoBeans) {
		// Values are joined with "", so a null field is stored as the text null.
		sharedPreferencesUtils.putStringValues("userId",
				userInfoBeans.getUserId() + "");
		sharedPreferencesUtils.putStringValues("userType",
				userInfoBeans.getUserType() + "");
		sharedPreferencesUtils.putStringValues("realName",
				userInfoBeans.getRealName() + "");
		sharedPreferencesUtils.putStringValues("mobile",
				userInfoBeans.getMobile() + "");
		sharedPreferencesUtils.putStringValues("avatar",
				userInfoBeans.getAvatar() + "");
		sharedPreferencesUtils.putStringValues("userName", userName + "");
		// 缓存 用户科目Id年级字符串
		if (userInfoBeans.getAges() != null
				&& userInfoBeans.getAges().size() != 0) {
			// Subject ages are stored under ages plus the user id, and a null or empty list falls
			// back to getSubList, ids 1 through 5.
			sharedPreferencesUtils.putStringValues("ages"
					+ userInfoBeans.getUserId(),
					JSON.toJSONString(userInfoBeans.getAges()));
		} else {
			sharedPreferencesUtils.putStringValues("ages"
					+ userInfoBeans.getUserId(),
					JSON.toJSONString(getSubList()));
		}
	}

	public List<String> getSubList() {
		List<String> allSubIds = new ArrayList<String>();
		allSubIds.add("1");
		allSubIds.add("2");
		allSubIds.add("3");
		allSubIds.add("4");
		allSubIds.add("5");
		return allSubIds;
	}

	/**
	 * 百度登陆
	 */
	class BaiduLogin implements Runnable {
		@Override
		public void run() {
			// With the count starting at 0 the loop tries at most six times, five seconds apart,
			// so about 30 seconds at most; registration is then sent whether Baidu succeeded or
			// not.
			while (baiDuYunLoginCount <= 5 && !checkBaiduLogin()) {
				PushManager.startWork(context.getApplicationContext(),
						0, Utils.getMetaValue(
								context, "api_key"));
				baiDuYunLoginCount = baiDuYunLoginCount + 1;
				try {
					Thread.currentThread();
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
			loginRegister();
		}
	}

	/**
	 * 环信登陆
	 */
	class HuanXinLogin implements Runnable {
		int loginNum = 0;
		boolean isLogin;

		@Override
		public void run() {
			// Up to three tries, each blocking on its latch until the callback fires; success sets
			// loginNum to 3 to end the loop.
			while (loginNum < 3) {
				loginNum = loginNum + 1;
				final CountDownLatch done = new CountDownLatch(1);
				EMChatManager
						.getInstance()
						.login(Constants.USER_ID + "", Constants.USER_ID + "",
								new EMCallBack() {
									@Override
									public void onSuccess() {
										MyApplication.getInstance().setUserName(
												Constants.USER_ID + "");
										MyApplication.getInstance().setPassword(
												Constants.USER_ID + "");
										((Activity) context)
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
													}
												});
										loginNum = 3;
										isLogin = true;
										done.countDown();
									}

									@Override
									public void onProgress(int progress,
											String status) {

									}

									@Override
									public void onError(int code, String message) {
										((Activity) context)
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
													}
												});
										isLogin = false;
										done.countDown();
									}
								});
				try {
					done.await();// 等本次登录回调后再决定是否重试
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The outcome of the last try is saved as islogin plus the user id; countDown and
			// await make the callback's writes to isLogin visible here.
			SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(
					context);
			sharedPreferencesUtils.putBooleanValues("islogin"
					+ Constants.USER_ID, isLogin);
		}
	}

}

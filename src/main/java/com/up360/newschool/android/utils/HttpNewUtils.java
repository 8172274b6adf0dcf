/*
 * Wraps one xUtils POST request for an Activity and hands the parsed reply to the caller's
 * Handler. The constructor sets up an HttpUtils with a per-user special key and a database-backed
 * response cache. httpPost shows a loading dialog, fills the request's params field from its
 * moJson body and sends the request. It then passes a ResponseResult to the Handler as a Message
 * whose what is the request id. Cache flags set through the setters are copied onto the HttpUtils
 * only inside httpPost, so they must be set before that call. On success, a server result of 2
 * marks a forced logout in shared preferences and shows the logout dialog instead of messaging the
 * handler.
 */
package com.up360.newschool.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.NetUtils;
import com.up360.newschool.android.application.MyApplication;
import com.up360.newschool.android.bean.ParamsJson;
import com.up360.newschool.android.bean.ResponseResult;
import com.up360.newschool.android.config.MyDBCacheConfig;
import com.up360.newschool.android.view.CustomDialog;
import com.up360.parentsschool.android.activity.MainActivity;
import com.up360.parentsschool.android.activity.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * @desc @httppost请求的工具类
 **/
public class HttpNewUtils<T> {
    private static final String TAG = "HttpNewUtils";
    private RequestParams requestParams;//post请求参数
    private String requestUrl;//请求地址
    private Context context;//上下文
    /**
     * Resource id that labels log lines and becomes Message.what, so the handler can tell which
     * request answered; the value getAKeyJionGroup also turns off the no-network toast and the
     * whole success path.
     */
    private int id;//对应哪个方法
    /**
     * fastjson needs this TypeReference subclass to keep the generic T at runtime when parsing the
     * body.
     */
    private TypeReference<ResponseResult<T>> responseType;//响应类型
    private HttpUtils httpUtils;//http请求工具类
    private CustomDialog.Builder builder;//dialog对话框
    private Handler handler;//handler 用于更新ui

    private boolean isCache = false; // 默认不缓存
    private boolean isWriteCache = true; // 默认写入缓存
    /**
     * Starts as the WiFi state seen at construction and is passed to httpUtils with the two cache
     * flags in httpPost.
     */
    private boolean isWifi = false;
    /**
     * Controls only whether the loading dialog is shown; dimissDialog still runs either way.
     */
    private boolean isLoading = true; // 默认加载动画

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public boolean isCache() {
        return isCache;
    }

    public boolean isWriteCache() {
        return isWriteCache;
    }

    public boolean isWifi() {
        return isWifi;
    }

    public void setCache(boolean isCache) {
        this.isCache = isCache;
    }

    public void setWriteCache(boolean isWriteCache) {
        this.isWriteCache = isWriteCache;
    }

    public void setWifi(boolean isWifi) {
        this.isWifi = isWifi;
    }

    /**
     * The context must be an Activity, because httpPost and dimissDialog cast it to reach the UI
     * thread; the raw responseType is assigned unchecked to the typed field.
     */
    public HttpNewUtils(Context context, RequestParams requestParams, String requestUrl, int id, Handler handler, TypeReference responseType) {
        this.requestParams = requestParams;
        this.requestUrl = requestUrl;
        this.context = context;
        this.id = id;
        this.handler = handler;
        this.responseType = responseType;
        httpUtils = new HttpUtils();
        builder = new CustomDialog.Builder(context);

        // The user id current at construction is used as the special key, so a request built
        // before login carries the old Constants.USER_ID.
        httpUtils.setSpecialKey(Constants.USER_ID + "");
        isWifi = NetUtils.isWiFiActive(context);
        //post启用缓存
        httpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, true);
        //缓存配置
        if (httpUtils.sHttpDbCache.getDbCacheConfig() == null) {
            // The database cache config is installed only the first time, when none has been set
            // yet.
            httpUtils.sHttpDbCache.setDbCacheConfig(new MyDBCacheConfig());
        }
        // A new DbUtils is created for each instance and given to the database cache with
        // transactions and debug output switched on.
        DbUtils db = DbUtils.create(context);
        db.configAllowTransaction(true);
        db.configDebug(true);
        httpUtils.sHttpDbCache.setDb(db);
    }

    /**
     * @desc: 用于httppost请求
     */
    public void httpPost() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is skipped if the Activity is already finishing or loading is
                // switched off.
                if (!((Activity) context).isFinishing() && isLoading) {
                    builder.createLoadingDialog("数据加载中").show();//设置加载等待对话框 显示
                }
            }
        });
        // Created before sending so the failure callback can fill and send it; the success path
        // builds its own Message.
        final Message message = new Message();
        LogUtil.v(TAG, "(" + context.getString(id) + ")→requestUrl :" + requestUrl);
        paramsLogcat(requestParams);
        // Must run before send so the params field travels with this request.
        setForParamsJson(requestParams); //解析requestParams 加入params字段
        httpUtils.setCache(isCache);
        httpUtils.setWriteCache(isWriteCache);
        httpUtils.setWifi(isWifi);
        httpUtils.send(HttpRequest.HttpMethod.POST, requestUrl, requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onFailure(HttpException exception, String json) {
                LogUtil.i(TAG, "onFailure (" + context.getString(id) + ")→" + json);//失败后返回的响应数据
                LogUtil.e(TAG, "onFailure HttpException (" + context.getString(id) + ")→" + exception.getMessage());
                ResponseResult<T> result = new ResponseResult<T>();
                // An empty body is treated as no network: a poor-network toast (except for
                // getAKeyJionGroup) and result code 100 with no data; a non-empty body is parsed
                // like a normal reply, giving 601 if it is not valid JSON.
                if (json.equals("")) {//没有网络提示没有网络
                    if(id != R.id.getAKeyJionGroup){
                        ToastUtil.showToast(context, "网络不给力");
                    }
                    dimissDialog();//取消自定义加载对话框
                    result.setResult(100);//没有网络结果码=100 联网时本地异常
                } else {
                    result = JsonParseUtils.jsonToObject(json, responseType);
                }
                // On failure the handler gets a message tagged with the request id in both
                // branches.
                message.what = id;
                message.obj = result;
                handler.sendMessage(message);
                dimissDialog();//取消自定义加载对话框
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ResponseResult<T> result = null;
                // For getAKeyJionGroup the success path neither dismisses the dialog nor messages
                // the handler.
                if(id != R.id.getAKeyJionGroup){
                    // A reply is used when the status is 200 or it came from cache; otherwise
                    // result stays null and the handler receives a Message whose obj is null.
                    if (responseInfo.statusCode == 200 || responseInfo.isCache) { // 200 代表http请求成功
                        LogUtil.i(TAG, "onSuccess + isCache(" + responseInfo.isCache + ")--(" + context.getString(id) + ")→" + responseInfo.result);
                        // A first parse with Object data only reads the result code, so the
                        // forced-logout check works whatever T is.
                        ResponseResult<Object> simpleResult = JsonParseUtils.jsonToObject(responseInfo.result, new TypeReference<ResponseResult<Object>>() {
                        });
                        // Result 2 means the account signed in elsewhere: the message is shown if
                        // non-empty, force_exit is stored, and the method returns before messaging
                        // the handler.
                        if (simpleResult.getResult() == 2) {
                            //顶号登陆弹出的对话框处理
                            if (!"".equals(simpleResult.getMsg())) {
                                ToastUtil.show(context, simpleResult.getMsg());
                            }
                            //顶号强制登出标志
                            SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(context);
                            sharedPreferencesUtils.putBooleanValues("force_exit", true);
                            dimissDialog();
                            showExitDialog();//显示对话框提示用户账户已是下线 并退出
                            return;
                        }
                        result = JsonParseUtils.jsonToObject(responseInfo.result, responseType);
                        // 601 is the code jsonToObject sets when parsing throws; result 0 with a
                        // non-empty message shows that message, and other codes reach the handler
                        // without a toast.
                        if (result.getResult() == 601) {
                            ToastUtil.show(context, "json解析出错。");
                        } else if (result.getResult() == 0 && !"".equals(result.getMsg())) {
                            ToastUtil.show(context, result.getMsg());
                        }
                    }
                    dimissDialog();//取消自定义加载对话框
                    Message message = new Message();
                    message.what = id;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * @param requestParams 设置ParamsJson字段
     * @Title: setForParamsJson
     * @return: void 无
     */
    private void setForParamsJson(RequestParams requestParams) {
        LinkedHashMap<String, NameValuePair> requestQuery = requestParams.getBodyParams();
        String params = "";
        if (requestQuery != null) {
            // Scans every body parameter for the one named moJson, parses its JSON as ParamsJson
            // and keeps getParams; if several match the last wins. If none matches or the value is
            // empty, params stays "". For example, a moJson built by getConsMapJson yields its
            // inner params value.
            for (Map.Entry<String, NameValuePair> entry : requestQuery.entrySet()) {
                String key = entry.getKey().toString();
                NameValuePair nv = entry.getValue();
                if (nv.getName().equals("moJson")) {
                    String queryString = nv.getValue();
                    if (!"".equals(queryString)) {
                        ParamsJson paramsJson = com.alibaba.fastjson.JSON.parseObject(queryString, new TypeReference<ParamsJson>() {
                        });
                        params = paramsJson.getParams();
                    }
                }
            }
        }
        // Called on every request, so one without moJson gets an empty params field.
        requestParams.setParamsJson(params);
    }

    /**
     * 顶号 退出对话框
     */
    public void showExitDialog() {
        // A separate builder from the loading-dialog field, used only for the logout prompt.
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle("账号下线");
        builder.setMessage("您的账号已在另外一台设备登录");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // On confirm the session is cleared, the exit broadcast is sent with the given
                // action and MainActivity is opened.
                MyApplication.getInstance().logout();
                Utils.sendBoradcast(context, "com.up360.parentsschool.android.broadcast.exitfinishactivity");
                ActivityIntentUtils activityIntentUtils = new ActivityIntentUtils(context);
                activityIntentUtils.turnToActivity(MainActivity.class);
            }
        });
        builder.create().show();//顶号退出对话框显示
    }

    /**
     * @param requestParams 传入RequestParams对象
     * @Title: paramsLogcat
     * @return: void 无
     */
    public void paramsLogcat(RequestParams requestParams) {
        // Null params or a null body map log nothing.
        if (requestParams != null) {
            HashMap<String, NameValuePair> paramsList = requestParams.getBodyParams();
            if (paramsList != null) {
                for (Map.Entry<String, NameValuePair> entry : paramsList.entrySet()) {
                    NameValuePair nv = entry.getValue();
                    LogUtil.i(TAG, "requestParams (" + context.getString(id) + ")→" + nv.getName() + ":" + nv.getValue());
                }
            }
        }
    }

    /**
     * @Title: dimissDialog
     * @return: void 取消加载等待对话框
     */
    private void dimissDialog() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissal is skipped once the Activity is finishing.
                if (!((Activity) context).isFinishing()) {
                    builder.dimiss();//取消加载等待对话框
                }
            }
        });
    }
}

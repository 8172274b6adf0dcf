/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: callbacks of a request,
 * all run on the main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /** total 为 -1 时长度未知 */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** msg：网络不通时为 ""，HTTP 错误时为响应体 */
    public abstract void onFailure(HttpException error, String msg);
}

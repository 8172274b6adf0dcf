/*
 * Stand-in for the modified xUtils 2 (com.lidroid.xutils) this app used, which no registry serves:
 * the outcome of a request; isCache is set when the result came from the response cache.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final int statusCode;
    public final T result;
    public final boolean isCache;

    public ResponseInfo(int statusCode, T result, boolean isCache) {
        this.statusCode = statusCode;
        this.result = result;
        this.isCache = isCache;
    }
}

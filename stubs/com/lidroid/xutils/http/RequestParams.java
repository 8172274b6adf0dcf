/*
 * Stand-in for the modified xUtils 2 (com.lidroid.xutils) this app used, which no registry serves:
 * the body parameters of a POST (text and files) and the params JSON that keys the response cache.
 */
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.LinkedHashMap;

public class RequestParams {

    private final LinkedHashMap<String, NameValuePair> bodyParams = new LinkedHashMap<String, NameValuePair>();
    private final LinkedHashMap<String, File> fileParams = new LinkedHashMap<String, File>();
    private String paramsJson;

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, new BasicNameValuePair(name, value));
    }

    /** 有文件参数时以 multipart/form-data 发送 */
    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }

    public LinkedHashMap<String, NameValuePair> getBodyParams() {
        return bodyParams;
    }

    public LinkedHashMap<String, File> getFileParams() {
        return fileParams;
    }

    public String getParamsJson() {
        return paramsJson;
    }

    public void setParamsJson(String paramsJson) {
        this.paramsJson = paramsJson;
    }
}

/*
 * Wraps each server reply in one shape: a result code, a message and a typed data payload. The
 * fragments below read data only when result is 1.
 */
package com.up360.newschool.android.bean;

//服务器返回的统一结构：结果码、提示信息、数据
public class ResponseResult<T> {
    private int result;
    private String msg;
    private T data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

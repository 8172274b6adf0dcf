/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob), which no registry serves: the result of an
 * asynchronous call (login, send), delivered on a background thread.
 */
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}

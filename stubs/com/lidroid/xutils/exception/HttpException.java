/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a failed request, either
 * from an IO error or from an HTTP error status.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(int statusCode, String reason) {
        super("HTTP " + statusCode + (reason == null ? "" : " " + reason));
    }
}

/*
 * Stand-in for the modified xUtils 2 (com.lidroid.xutils) this app used, which no registry serves:
 * HTTP over HttpURLConnection (form or multipart POST, GET download to a file) on a background
 * thread, callbacks on the main looper, and the response cache through the fork's HttpDbCache.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.cache.HttpCache;
import com.lidroid.xutils.cache.entity.DBCache;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpDbCache;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class HttpUtils {

    private static final int TIMEOUT = 15000;

    /** 哪些请求方式写缓存 */
    public static final HttpCache sHttpCache = new HttpCache();
    /** 数据库缓存；db 和配置由调用者设置 */
    public static HttpDbCache sHttpDbCache = new HttpDbCache();

    /** 缓存键里区分用户 */
    private String specialKey = "";
    /** 先读未过期的缓存 */
    private boolean cache;
    /** 成功的响应写入缓存 */
    private boolean writeCache;

    public void setSpecialKey(String specialKey) {
        this.specialKey = specialKey;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public void setWriteCache(boolean writeCache) {
        this.writeCache = writeCache;
    }

    /** 调用者传入的网络状态；缓存策略不依赖它 */
    public void setWifi(boolean wifi) {
    }

    /**
     * 发送请求。缓存键 urlKey = url + paramsJson + "&userId=" + specialKey；
     * 命中缓存时以 isCache = true 回调 onSuccess，不走网络。
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // A null params throws NullPointerException here on the caller's thread, whereas xUtils
        // send accepts null params.
        final String urlKey = url + (params.getParamsJson() == null ? "" : params.getParamsJson()) + "&userId=" + specialKey;
        final boolean readCache = cache;
        final boolean saveCache = writeCache && sHttpCache.isEnabled(method);
        new Thread(() -> {
            handler.post(callBack::onStart);
            if (readCache && cacheReady()) {
                DBCache hit = sHttpDbCache.getDbCache(urlKey, true, url);
                if (hit != null) {
                    handler.post(() -> callBack.onSuccess(new ResponseInfo<String>(200, hit.getValue(), true)));
                    return;
                }
            }
            HttpURLConnection conn = null;
            try {
                conn = open(url, method);
                // Only POST writes a body, and params add nothing to the URL for any method;
                // xUtils appends a RequestParams' query-string parameters to the request URL.
                if (method == HttpRequest.HttpMethod.POST) {
                    writeBody(conn, params, callBack, handler);
                }
                int status = conn.getResponseCode();
                InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (in != null) {
                    copy(in, out, conn.getContentLengthLong(), callBack, handler);
                }
                final String body = out.toString("UTF-8");
                if (status >= 200 && status < 300) {
                    if (status == 200 && saveCache && cacheReady()) {
                        sHttpDbCache.saveDbCache(new DBCache(urlKey, body), url);
                    }
                    handler.post(() -> callBack.onSuccess(new ResponseInfo<String>(status, body, false)));
                } else {
                    final HttpException e = new HttpException(status, conn.getResponseMessage());
                    handler.post(() -> callBack.onFailure(e, body));
                }
            } catch (IOException e) {
                handler.post(() -> callBack.onFailure(new HttpException(e), ""));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }, "HttpUtils").start();
    }

    /** GET 下载到 target（自动建上级目录），onLoading 报告已收字节 */
    public void download(final String url, final String target, final RequestCallBack<File> callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            handler.post(callBack::onStart);
            HttpURLConnection conn = null;
            try {
                conn = open(url, HttpRequest.HttpMethod.GET);
                int status = conn.getResponseCode();
                if (status >= 300) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    if (conn.getErrorStream() != null) {
                        copy(conn.getErrorStream(), out, -1, null, handler);
                    }
                    final String body = out.toString("UTF-8");
                    final HttpException e = new HttpException(status, conn.getResponseMessage());
                    handler.post(() -> callBack.onFailure(e, body));
                    return;
                }
                final File file = new File(target);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(conn.getInputStream(), out, conn.getContentLengthLong(), callBack, handler);
                } finally {
                    out.close();
                }
                handler.post(() -> callBack.onSuccess(new ResponseInfo<File>(status, file, false)));
            } catch (IOException e) {
                handler.post(() -> callBack.onFailure(new HttpException(e), ""));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }, "HttpUtils-download").start();
    }

    private static boolean cacheReady() {
        return sHttpDbCache.getDb() != null && sHttpDbCache.getDbCacheConfig() != null;
    }

    private static HttpURLConnection open(String url, HttpRequest.HttpMethod method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod(method.name());
        return conn;
    }

    /** 表单（UTF-8）或带文件时的 multipart/form-data */
    private static void writeBody(HttpURLConnection conn, RequestParams params, final RequestCallBack<String> callBack,
                                  Handler handler) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String contentType;
        if (params.getFileParams().isEmpty()) {
            contentType = "application/x-www-form-urlencoded; charset=UTF-8";
            StringBuilder form = new StringBuilder();
            for (NameValuePair nv : params.getBodyParams().values()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(nv.getName(), "UTF-8")).append('=')
                        .append(nv.getValue() == null ? "" : URLEncoder.encode(nv.getValue(), "UTF-8"));
            }
            body.write(form.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            String boundary = "----xUtilsBoundary" + Long.toHexString(System.nanoTime());
            contentType = "multipart/form-data; boundary=" + boundary;
            for (NameValuePair nv : params.getBodyParams().values()) {
                write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + nv.getName()
                        + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
                        + (nv.getValue() == null ? "" : nv.getValue()) + "\r\n");
            }
            for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
                write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"; filename=\"" + e.getValue().getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                body.write(Files.readAllBytes(e.getValue().toPath()));
                write(body, "\r\n");
            }
            write(body, "--" + boundary + "--\r\n");
        }
        final byte[] bytes = body.toByteArray();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        conn.setFixedLengthStreamingMode(bytes.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
        // Upload progress is reported once, after the whole body is written, rather than while it
        // is being sent as xUtils does.
        handler.post(() -> callBack.onLoading(bytes.length, bytes.length, true));
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    /** 复制并在主线程报告进度（callBack 为 null 时不报告） */
    private static void copy(InputStream in, OutputStream out, final long total, final RequestCallBack<?> callBack,
                             Handler handler) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            long current = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                // onLoading is posted after every chunk of up to 8192 bytes, without the
                // per-callback rate limit that xUtils applies to progress updates.
                if (callBack != null) {
                    final long done = current;
                    handler.post(() -> callBack.onLoading(total, done, false));
                }
            }
        } finally {
            in.close();
        }
    }
}

/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: loads an image from an
 * http(s) URL or a local file on a background thread and shows it on a view; on failure it shows
 * the configured load-failed image.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

    private static final int TIMEOUT = 15000;

    private final Context context;
    private int loadFailedImage;
    /** 每个视图最后一次要显示的地址；列表复用视图时旧结果不再覆盖（只在主线程读写） */
    private final Map<View, String> latest = new WeakHashMap<View, String>();

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        this.loadFailedImage = resId;
        return this;
    }

    /**
     * Each call fetches and decodes the image again, with no memory or disk cache; xUtils keeps
     * loaded bitmaps in a memory cache and a disk cache.
     */
    public void display(final View container, final String uri) {
        latest.put(container, uri);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final Bitmap bitmap = load(uri);
            handler.post(() -> {
                // 比较引用：视图已换成别的一次 display 时丢弃这个结果
                if (uri != latest.get(container)) {
                    return;
                }
                if (bitmap != null) {
                    show(container, bitmap);
                } else {
                    showFailed(container);
                }
            });
        }, "BitmapUtils").start();
    }

    private static Bitmap load(String uri) {
        if (uri == null || uri.length() == 0) {
            return null;
        }
        try {
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                try {
                    if (conn.getResponseCode() != 200) {
                        return null;
                    }
                    InputStream in = conn.getInputStream();
                    try {
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } finally {
                    conn.disconnect();
                }
            }
            // Any uri that is not http(s) is read as a file path, so an xUtils "assets/" uri finds
            // no file here and the load-failed image is shown.
            return BitmapFactory.decodeFile(uri);
        } catch (Exception e) {
            return null;
        }
    }

    private void show(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private void showFailed(View view) {
        if (loadFailedImage == 0) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(loadFailedImage);
        } else {
            view.setBackgroundResource(loadFailedImage);
        }
    }
}

/*
 * Opens the camera or the gallery as soon as the screen starts and waits in onActivityResult for
 * the picture. The picture is written to a new JPEG in the app's cache directory, and its absolute
 * path goes back through MNameActivity.reply with forResult false, which relaunches the child info
 * screen. A cancelled pick, an empty result or a failed write closes the screen without replying.
 */
package com.up360.parentsschool.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;

import com.up360.newschool.android.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 更换头像：按 "type" 拍照（take_photo）或从相册选（select_photo），图片存成本地文件，
 * 以 "path" 交回孩子资料页（onNewIntent）
 */
public class MChangeHeadImgClipActivity extends BaseActivity {
    /**
     * Request code checked in onActivityResult; any other code is handled as a gallery pick that
     * carries a content Uri.
     */
    private static final int TAKE_PHOTO_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_change_head_img_clip);
        init();
    }

    @Override
    protected void loadViewLayout() {
        setTitleText("更换头像");
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void initData() {
        // Any other type, including a missing extra, falls through to the gallery.
        if ("take_photo".equals(getIntent().getStringExtra("type"))) {
            Utils.takePhoto(this);
        } else {
            Utils.getSystemPhotos(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery, or a result with no intent, closes the screen so that
        // nothing is replied.
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        // The millisecond timestamp gives each pick its own name, so a later pick makes a new file
        // instead of overwriting the one sent earlier.
        File file = new File(getCacheDir(), "head_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (requestCode == TAKE_PHOTO_CODE) {
                // 相机不带输出地址时把缩略图放在 "data" 里
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                // The picked content is copied in 8 KB chunks; read returns -1 at end of stream,
                // which ends the loop.
                try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        } catch (IOException e) {
            // Any I/O failure while reading or writing closes the screen without replying.
            finish();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("path", file.getAbsolutePath());
        // forResult is false, so the child info screen comes back to the top and receives the path
        // in onNewIntent.
        MNameActivity.reply(this, bundle, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}

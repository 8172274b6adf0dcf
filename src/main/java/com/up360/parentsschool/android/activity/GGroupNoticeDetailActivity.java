/*
 * Shows one group notice read from the local groupMsg table and lets the user step to the previous
 * or next one. initData opens a cursor over all of the current user's notices, newest first, and
 * finds the row whose id came in the intent. The field pos then indexes that cursor: refresh moves
 * to it, copies the row into a GroupMsgBean, enables the last/next buttons by whether the row is
 * first or last, and hands the bean to showNoticeDetail. The cursor stays open while the activity
 * lives and is closed in onDestroy. The HTML body is shown at once without images, then
 * re-rendered with them from a worker thread.
 */
package com.up360.parentsschool.android.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.StrictMode;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.bean.GroupMsgBean;
import com.up360.newschool.android.dbcache.DBHelper;
import com.up360.newschool.android.dbcache.MsgDbHelper;
import com.up360.newschool.android.utils.TimeUtils;
import com.up360.newschool.android.utils.UrlPath;

import java.io.InputStream;
import java.net.URL;

public class GGroupNoticeDetailActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.hts_notice_detail_title_text)
    private TextView titleTextView;
    @ViewInject(R.id.hts_notice_detail_sendname_text)
    private TextView sendNameTextView;
    @ViewInject(R.id.hts_notice_detail_sendtime_text)
    private TextView sendTimeTextView;
    private RelativeLayout nextNoticeButton;
    private ImageView nextNoticeImageView;
    private ImageView lastNoticeImageView;
    @ViewInject(R.id.hts_notice_detail_object_text)
    private TextView receiveObjectTextView;
    private RelativeLayout lastNoticeButton;
    @ViewInject(R.id.hts_notice_detail_content_text)
    private TextView contentTextView;
    @ViewInject(R.id.bottom_line1)
    private View bottomLine1;
    @ViewInject(R.id.bottom_line2)
    private View bottomLine2;
    @ViewInject(R.id.hts_notice_detail_forward_layout)
    private LinearLayout forwardLayout;
    @ViewInject(R.id.hts_notice_detail_delete_layout)
    private LinearLayout deleteLayout;
    @ViewInject(R.id.hts_notice_detail_new_layout)
    private LinearLayout newNoticeLayout;
    @ViewInject(R.id.hts_notice_detail_object)
    private TextView receiveObject;

    private Object like;

    /**
     * Cursor over every notice of the user; refresh and showNoticeDetail both read from its
     * current row.
     */
    private Cursor cursor;
    private int pos = 0;
    private Button backButton;
    private Intent intent;

    /**
     * Notice currently on screen; delete acts on it, and the worker thread compares against it
     * before setting content.
     */
    private GroupMsgBean groupMsgBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h_notice_detail);
        // Runs before injection and data loading, so the StrictMode policies already apply to the
        // query in initData.
        struct();
        // Fills the @ViewInject fields from the layout set above, so it must follow setContentView
        // and precede loadViewLayout, which uses contentTextView and forwardLayout.
        ViewUtils.inject(this);
        loadViewLayout();
        initData();
        setListener();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
        }
        return false;
    }

    @Override
    protected void loadViewLayout() {
        // The last, next and back buttons sit inside the title bar, so each is looked up within
        // R.id.title_bar_layout.
        nextNoticeButton = (RelativeLayout) findViewById(R.id.title_bar_layout)
                .findViewById(R.id.title_bar_noitce_next_btn);
        nextNoticeImageView = (ImageView) findViewById(R.id.title_bar_layout)
                .findViewById(R.id.title_bar_noitce_next_img);
        lastNoticeButton = (RelativeLayout) findViewById(R.id.title_bar_layout)
                .findViewById(R.id.title_bar_noitce_last_btn);
        lastNoticeImageView = (ImageView) findViewById(R.id.title_bar_layout)
                .findViewById(R.id.title_bar_noitce_last_img);
        backButton = (Button) findViewById(R.id.title_bar_layout).findViewById(R.id.title_bar_back_btn);
        backButton.setOnClickListener(this);
        // Makes links in the HTML body tappable.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Forward is hidden, though setListener still registers a click listener on it.
        forwardLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        forwardLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        newNoticeLayout.setOnClickListener(this);
        nextNoticeButton.setOnClickListener(this);
        lastNoticeButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        if (cursor != null) {
            cursor.close();
        }
        // The "id" extra is the row id of the notice to show; pos is its place among all of the
        // user's notices, newest first, which last/next step through.
        int id = getIntent().getIntExtra("id", 0);
        like = getIntent().getStringExtra("like");
        // No search filter is applied here, so pos counts across all of the user's notices.
        String sql = "select id as _id, title ,content,groupName,insertTime,isRead,sendName from groupMsg where isfrom = "+userId+" order by insertTime desc";
        cursor = dbHelper.execQuery(sql);
        // Scans from before the first row; if no row has the id, pos keeps its starting value 0
        // and the newest notice is shown.
        while (cursor != null && cursor.moveToNext()) {
            if (cursor.getInt(0) == id) {
                pos = cursor.getPosition();
                break;
            }
        }
        refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hts_notice_detail_delete_layout:
                delete();
                break;
            case R.id.hts_notice_detail_new_layout:
                Bundle bundle = new Bundle();
                bundle.putString("path", UrlPath.new_notice_from_notice_list);
                activityIntentUtils.turnToActivity(GNewNoticeActivity.class, bundle);
                break;
            case R.id.title_bar_back_btn:
                // The title bar back button and the hardware back key both set RESULT_OK before
                // finishing.
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.title_bar_noitce_next_btn:
                // refresh shows nothing new for a position the cursor cannot reach; at the ends
                // the matching button is disabled, so from pos 0 only next works.
                pos += 1;
                refresh();
                break;
            case R.id.title_bar_noitce_last_btn:
                pos -= 1;
                refresh();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing if there is no cursor or pos is outside 0..count-1. First is tested before
     * last, so with a single notice the row counts as first: last is disabled and next is enabled.
     */
    private void refresh() {
        if(cursor != null){
            if(cursor.moveToPosition(pos)){
                groupMsgBean = new GroupMsgBean();
                groupMsgBean.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                groupMsgBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                groupMsgBean.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
                groupMsgBean.setSendName(cursor.getString(cursor.getColumnIndex("sendName")));
                groupMsgBean.setInsertTime(cursor.getLong(cursor.getColumnIndex("insertTime")));
                groupMsgBean.setContent(cursor.getString(cursor.getColumnIndex("content")));
                if (cursor.isFirst()) {
                    lastNoticeButton.setEnabled(false);
                    nextNoticeButton.setEnabled(true);
                    lastNoticeImageView.setBackgroundResource(R.drawable.hts_last_notice_null);
                    nextNoticeImageView.setBackgroundResource(R.drawable.hts_next_notice_normal);
                } else if (cursor.isLast()) {
                    lastNoticeButton.setEnabled(true);
                    nextNoticeButton.setEnabled(false);
                    lastNoticeImageView.setBackgroundResource(R.drawable.hts_last_notice_normal);
                    nextNoticeImageView.setBackgroundResource(R.drawable.hts_next_notice_null);
                } else {
                    lastNoticeButton.setEnabled(true);
                    nextNoticeButton.setEnabled(true);
                    lastNoticeImageView.setBackgroundResource(R.drawable.hts_last_notice_normal);
                    nextNoticeImageView.setBackgroundResource(R.drawable.hts_next_notice_normal);
                }
                showNoticeDetail(groupMsgBean);
            }
        }
    }

    /**
     * Removes the shown notice by the bean built in refresh and closes the screen; the list screen
     * requeries in its onResume.
     */
    private void delete() {
        DBHelper.getInstance(context).delete(groupMsgBean);
        finish();
    }

    private void showNoticeDetail(final GroupMsgBean msgBean) {
        titleTextView.setText(msgBean.getTitle());
        sendNameTextView.setText(msgBean.getSendName());
        // The time comes from the cursor, which refresh left on the same row as msgBean.
        sendTimeTextView.setText(TimeUtils.getTimeFormat(cursor.getLong(cursor.getColumnIndex("insertTime"))));
        receiveObjectTextView.setText(msgBean.getGroupName());
        // Html.fromHtml calls imgGetter for each img tag, synchronously on its thread, so the text
        // shows at once and is set again with the images once a worker thread has fetched them.
        contentTextView.setText(Html.fromHtml(msgBean.getContent(), null, null));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Spanned content = Html.fromHtml(msgBean.getContent(), imgGetter, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only if last/next has not moved on to another notice meanwhile.
                        if (msgBean == groupMsgBean) {
                            contentTextView.setText(content);
                        }
                    }
                });
            }
        }).start();
        // The notice is marked read each time it is shown, also when reached through last/next.
        MsgDbHelper.getInstance(context).updateGroupMsgRead(userId, msgBean.getId());
    }

    /**
     * Called by Html.fromHtml on the worker thread once per img src: opens the URL, decodes the
     * stream into a Drawable, and returns null on any exception, such as a malformed URL or a
     * failed download.
     */
    Html.ImageGetter imgGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            URL url;
            try {
                url = new URL(source);
                InputStream in = url.openStream();
                drawable = Drawable.createFromStream(in, "");
                in.close();
            } catch (Exception e) {
                e.printStackTrace();

                return null;
            }

            // A drawable with empty bounds takes no space in the text, so it is sized to its
            // intrinsic dimensions. Content that is no image gives null, like a failed fetch.
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            return drawable;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back finishes with the same result as the title bar back button; every key is
        // then passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The thread policy logs disk reads, disk writes and network use on the calling thread. The VM
     * policy logs SQLite objects finalized without being closed and then kills the process, so
     * each cursor here must be closed before it is replaced and in onDestroy.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void struct() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
            .detectDiskReads()
            .detectDiskWrites()
            .detectNetwork()
            .penaltyLog()
            .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
            .detectLeakedSqlLiteObjects()
            .penaltyLog()
            .penaltyDeath()
            .build());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Required by the leaked-SQLite detection set up in struct.
        if (cursor != null) {
            cursor.close();
        }
    }
}

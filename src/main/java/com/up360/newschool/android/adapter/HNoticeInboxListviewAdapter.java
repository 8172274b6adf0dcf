/*
 * Draws inbox rows, each titled from its notice type and class, with the notice title as the
 * second line, the send time and an unread-count badge. Counts per class id come from the notice
 * database in one query each time notifyDataSetChanged runs, which includes every clearTo and
 * appendToList call. getExView only reads that cached map.
 */
package com.up360.newschool.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.up360.newschool.android.bean.NoticeInboxBean;
import com.up360.newschool.android.dbcache.NoticeDBHelper;
import com.up360.newschool.android.utils.Utils;
import com.up360.newschool.android.utils.ViewHolderUtils;
import com.up360.parentsschool.android.activity.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 收件箱：每个班级一行（该班最新通知），带该班未读数
 */
public class HNoticeInboxListviewAdapter extends AdapterBase<NoticeInboxBean> {
    /**
     * Density handed to the badge helper; it stays 0 until setDensity is called, so set it before
     * rows are drawn.
     */
    private float density;
    private NoticeDBHelper noticeDBHelper;
    /**
     * Maps a class id to its unread count; each refresh replaces the whole map rather than merging
     * into it.
     */
    private Map<Long, Integer> unReadCounts = new HashMap<Long, Integer>();

    public HNoticeInboxListviewAdapter(Context context) {
        super(context);
        noticeDBHelper = NoticeDBHelper.install(context);
    }

    public void setDensity(float density) {
        this.density = density;
    }

    // 未读数随数据一起读一次，不在每行绑定时查库
    @Override
    public void notifyDataSetChanged() {
        unReadCounts = noticeDBHelper.queryUnReadCountByClass();
        super.notifyDataSetChanged();
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_listview_notice, parent, false);
        }
        NoticeInboxBean bean = getItem(position);
        TextView titleText = ViewHolderUtils.get(convertView, R.id.item_notice_title_text);
        TextView contentText = ViewHolderUtils.get(convertView, R.id.item_notice_content_text);
        TextView timeText = ViewHolderUtils.get(convertView, R.id.item_notice_sendtime_text);
        TextView unreadText = ViewHolderUtils.get(convertView, R.id.item_notice_unread_cout_text);
        // Type 2 gets the fixed system-notice title; any other type is titled with the class name
        // plus the notice suffix.
        titleText.setText(bean.getNoticeType() == 2 ? "系统通知" : bean.getClassName() + "通知");
        contentText.setText(bean.getTitle());
        timeText.setText(bean.getSendTime());
        // A class missing from the map counts as 0 unread; classId is boxed to a Long key to match
        // the map.
        Integer unRead = unReadCounts.get(bean.getClassId());
        Utils.showMsgNum(unreadText, unRead == null ? 0 : unRead, density);
        return convertView;
    }
}

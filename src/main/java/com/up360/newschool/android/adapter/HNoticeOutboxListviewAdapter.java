/*
 * Draws sent notices with the title, the recipients joined to the content by a full-width colon,
 * the send time, and a warning image when the send status is 2.
 */
package com.up360.newschool.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.up360.newschool.android.bean.NoticeOutboxBean;
import com.up360.newschool.android.utils.ViewHolderUtils;
import com.up360.parentsschool.android.activity.R;

/**
 * 发件箱：发送失败的通知带警告标记
 */
public class HNoticeOutboxListviewAdapter extends AdapterBase<NoticeOutboxBean> {

    public HNoticeOutboxListviewAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_listview_notice, parent, false);
        }
        NoticeOutboxBean bean = getItem(position);
        TextView titleText = ViewHolderUtils.get(convertView, R.id.item_notice_title_text);
        TextView contentText = ViewHolderUtils.get(convertView, R.id.item_notice_content_text);
        TextView timeText = ViewHolderUtils.get(convertView, R.id.item_notice_sendtime_text);
        ImageView warningImage = ViewHolderUtils.get(convertView, R.id.item_notice_warning_image);
        titleText.setText(bean.getTitle());
        // For example, objects "Class 1" and content "Meeting" show as "Class 1：Meeting"; a null
        // part prints as "null" through string concatenation.
        contentText.setText(bean.getObjects() + "：" + bean.getContent());
        timeText.setText(bean.getSendTime());
        // Only status 2 shows the warning, and visibility is set either way so recycled rows do
        // not keep it.
        warningImage.setVisibility(bean.getSendStatus() == 2 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}

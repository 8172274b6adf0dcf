/*
 * Draws one class notice per row: title, content and send time exactly as stored, plus an unread
 * marker when the status is "0".
 */
package com.up360.newschool.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.up360.newschool.android.bean.NoticeInboxBean;
import com.up360.newschool.android.utils.ViewHolderUtils;
import com.up360.parentsschool.android.activity.R;

/**
 * 一个班级的通知，未读的带红点
 */
public class HClassNoticeListviewAdapter extends AdapterBase<NoticeInboxBean> {

    public HClassNoticeListviewAdapter(Context context) {
        super(context);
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
        TextView unreadText = ViewHolderUtils.get(convertView, R.id.item_notice_unread_text);
        titleText.setText(bean.getTitle());
        contentText.setText(bean.getContent());
        timeText.setText(bean.getSendTime());
        // Visibility is set either way, so a recycled row that was unread does not keep its
        // marker; a null status hides it.
        unreadText.setVisibility("0".equals(bean.getStatus()) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}

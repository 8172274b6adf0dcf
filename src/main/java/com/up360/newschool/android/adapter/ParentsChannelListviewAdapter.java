/*
 * BaseAdapter that shows notices from a caller-supplied list, each row giving title, send time and
 * a shortened content preview. The list is held as given, not copied. A ViewHolder kept in each
 * row's tag caches the three TextViews for recycled rows.
 */
package com.up360.newschool.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.up360.newschool.android.bean.NoticeBean;
import com.up360.parentsschool.android.activity.R;

import java.util.ArrayList;

public class ParentsChannelListviewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<NoticeBean> noticeBeans;

    public ParentsChannelListviewAdapter(Context context,ArrayList<NoticeBean> noticeBeans) {
        this.noticeBeans = noticeBeans;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return noticeBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return noticeBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the item id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Inflates only when there is no row to recycle; otherwise the holder is taken back from
        // the tag.
        if (convertView == null && noticeBeans.size() > 0) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_listview_parents_channel, null);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.item_parents_channel_title_text);
            viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.item_parents_channel_time_text);
            viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.item_parents_channel_content_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //赋值
        viewHolder.titleTextView.setText(noticeBeans.get(position).getTitle());
        viewHolder.timeTextView.setText(noticeBeans.get(position).getSendTime());

        // Content longer than 70 characters is cut to its first 70 with "......" added: 100
        // characters show 70 plus the dots, and exactly 70 show in full.
        if(noticeBeans.get(position).getContent().length()>70){
            viewHolder.contentTextView.setText(noticeBeans.get(position).getContent().substring(0,70)+"......");
        }else {
            viewHolder.contentTextView.setText(noticeBeans.get(position).getContent());
        }

        return convertView;
    }

    /**
     * Caches the three text views of one row.
     */
    class ViewHolder {
        private TextView titleTextView;
        private TextView timeTextView;
        private TextView contentTextView;
    }
}

/*
 * Draws one group row with the group's name and, as its picture, the first URL in its avatars
 * list.
 */
package com.up360.newschool.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.up360.newschool.android.bean.GroupBean;
import com.up360.parentsschool.android.activity.R;

/**
 * 群列表的一行：头像（第一个成员的头像）和群名称
 */
public class GroupAdapter<T> extends AdapterBase<T> {

    public GroupAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_group, parent, false);
        }
        // The class is generic, but every item is cast to GroupBean, so the list must hold only
        // GroupBean objects or this cast throws.
        GroupBean group = (GroupBean) getItem(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(group.getGroupName());
        // The avatars list must be non-null and hold at least one entry for get(0).
        bitmapUtils.display((ImageView) convertView.findViewById(R.id.avatar), group.getAvatars().get(0));
        return convertView;
    }
}

/*
 * Binds PopupBean items to popup rows showing text plus a logo image. It keeps its own
 * LayoutInflater made in the constructor, which getExView uses for new rows. A ViewHolder in the
 * row's tag caches the two views so recycled rows skip lookups.
 */
package com.up360.newschool.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.up360.newschool.android.bean.PopupBean;
import com.up360.parentsschool.android.activity.R;

public class PopupListviewAdapter extends AdapterBase<PopupBean> {

    /**
     * Created from the constructor's Context and used for every inflate in this adapter.
     */
    private LayoutInflater inflater;

    public PopupListviewAdapter(Context con) {
        super(con);
        inflater = LayoutInflater.from(con);
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its views cached only when there is none to reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_listview_popup_text, null);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.item_listview_popup_text);
            viewHolder.logoImageView = (ImageView) convertView.findViewById(R.id.item_listview_popup_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //赋值
        PopupBean popupBean = getItem(position);
        viewHolder.textView.setText(popupBean.getContent());
        // The logo is set as the view's background from a drawable resource id held in the bean.
        viewHolder.logoImageView.setBackgroundResource(popupBean.getLogoId());
        return convertView;
    }

    /**
     * Holds the text and logo views of one row.
     */
    private class ViewHolder {
        TextView textView;
        ImageView logoImageView;
    }
}

/*
 * Renders address-book rows for UserInfoBeans, with a section header above the first row of each
 * run of equal user types. Teacher rows ("T") show the name and subject, while "S" rows show a
 * parent label instead. The header check compares each item with the previous one, so types must
 * be grouped for each header to appear only once.
 */
package com.up360.newschool.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.up360.newschool.android.bean.UserInfoBeans;
import com.up360.newschool.android.utils.Utils;
import com.up360.newschool.android.utils.ViewHolderUtils;
import com.up360.newschool.android.view.CircleImageView;
import com.up360.parentsschool.android.activity.R;

public class AdapterDemo extends AdapterBase<UserInfoBeans>{
    public AdapterDemo(Context con) {
        super(con);
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the visibility states of its previous item, so each branch below
        // sets them again.
        if (convertView==null) {
            convertView=inflater.inflate(R.layout.item_listview_addressbook, null);
        }
        LinearLayout address_header=ViewHolderUtils.get(convertView,R.id.address_item_header);
        TextView textView= ViewHolderUtils.get(convertView,R.id.item_class_member_text);
        CircleImageView headPicImageView=ViewHolderUtils.get(convertView,R.id.item_class_member_headpic_img);
        TextView nameTextView=ViewHolderUtils.get(convertView,R.id.item_class_member_name_text);
        TextView parentTextView=ViewHolderUtils.get(convertView,R.id.item_stuent_parents_name);
        TextView subjectTextView=ViewHolderUtils.get(convertView,R.id.item_class_member_subject_text);
        ImageButton callButton=ViewHolderUtils.get(convertView,R.id.address_call);
        ImageButton messageButton=ViewHolderUtils.get(convertView,R.id.address_message);
        UserInfoBeans userInfo=getItem(position);
        if ("T".equals(userInfo.getUserType())) {
            // The first row always gets a header. For teachers it uses lesson_teacher, while later
            // teacher runs use teacher.
            if (position==0) {
                textView.setText(R.string.lesson_teacher);
                address_header.setVisibility(View.VISIBLE);
            }else {
                String previousType=getItem(position-1).getUserType();
                String currentType=getItem(position).getUserType();
                // The header appears only where the type changes. For types T, T, S, S it shows at
                // rows 0 and 2 and is hidden at rows 1 and 3.
                if (!currentType.equals(previousType)) {
                    textView.setText(R.string.teacher);
                    address_header.setVisibility(View.VISIBLE);
                }else {
                    address_header.setVisibility(View.GONE);
                }
            }
            callButton.setVisibility(View.VISIBLE);
            nameTextView.setText(getItem(position).getRealName());
            subjectTextView.setVisibility(View.VISIBLE);
            nameTextView.setVisibility(View.VISIBLE);
            parentTextView.setVisibility(View.GONE);
        }else if ("S".equals(getItem(position).getUserType())) {
            if (position==0) {
                textView.setText(R.string.student_parent);
                address_header.setVisibility(View.VISIBLE);
            }else {
                String previousType=getItem(position-1).getUserType();
                String currentType=getItem(position).getUserType();
                if (!currentType.equals(previousType)) {
                    textView.setText(R.string.student_parent);
                    address_header.setVisibility(View.VISIBLE);
                }else {
                    address_header.setVisibility(View.GONE);
                }
            }
            callButton.setVisibility(View.VISIBLE);
            // The label is the real name followed by 家长, passed to Utils.getStringLength with 8.
            parentTextView.setText(Utils.getStringLength(getItem(position).getRealName()+"家长" , 8));
            subjectTextView.setVisibility(View.GONE);
            nameTextView.setVisibility(View.GONE);
            parentTextView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(getItem(position).getAvatar())) {
            bitmapUtils.display(headPicImageView, getItem(position).getAvatar());
        }else {
            bitmapUtils.display(headPicImageView, "http://123");
        }
        return convertView;
    }
    
}

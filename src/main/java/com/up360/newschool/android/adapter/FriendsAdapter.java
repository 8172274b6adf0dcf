/*
 * Draws friend rows and serves the section index for a fast-scroll letter bar. Outside search
 * mode, the first row of each run of equal header values shows that header and its headerNum
 * count. In search mode, headers are hidden and the mobile number is shown instead. getSections
 * rebuilds the two maps that getPositionForSection and getSectionForPosition read, so it must run
 * before either lookup.
 */
package com.up360.newschool.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.up360.newschool.android.bean.FriendsBean;
import com.up360.parentsschool.android.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表：按首字母分组（带人数），搜索时不分组、显示电话；为侧边字母栏提供分组
 */
public class FriendsAdapter extends AdapterBase<FriendsBean> implements SectionIndexer {
    /**
     * False by default, so rows start grouped; a change made through setSearch shows on the next
     * redraw.
     */
    private boolean isSearch = false;
    private SparseIntArray positionOfSection;
    private SparseIntArray sectionOfPosition;

    public FriendsAdapter(Context context) {
        super(context);
    }

    public void setSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    @Override
    public int getPositionForSection(int section) {
        return positionOfSection.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionOfPosition.get(position);
    }

    // 第0组是搜索，之后每换一个首字母开一组
    @Override
    public Object[] getSections() {
        // For example, headers A, A, B give sections [search, A, B], positionOfSection {1→0, 2→2}
        // and sectionOfPosition {0→1, 1→1, 2→2}. Section 0 has no entry, and SparseIntArray.get
        // returns 0 for a missing key, so it maps to row 0. Rows should be ordered by header,
        // because a header that returns after another one starts a second section.
        positionOfSection = new SparseIntArray();
        sectionOfPosition = new SparseIntArray();
        List<String> list = new ArrayList<String>();
        list.add(context.getString(R.string.search_header));
        for (int i = 0; i < getCount(); i++) {
            String letter = getItem(i).getHeader();
            if (!list.get(list.size() - 1).equals(letter)) {
                list.add(letter);
                positionOfSection.put(list.size() - 1, i);
            }
            sectionOfPosition.put(i, list.size() - 1);
        }
        return list.toArray(new String[list.size()]);
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the list does not supply the layout's root layout
            // parameters.
            convertView = inflater.inflate(R.layout.row_member, null);
        }
        ImageView avatar = (ImageView) convertView.findViewById(R.id.message_icon_image);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView phone = (TextView) convertView.findViewById(R.id.phone);
        TextView tvHeader = (TextView) convertView.findViewById(R.id.header);
        TextView headerNum = (TextView) convertView.findViewById(R.id.header_num);
        LinearLayout headerLayout = (LinearLayout) convertView.findViewById(R.id.header_layout);
        View line = convertView.findViewById(R.id.line);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) line.getLayoutParams();

        FriendsBean user = getItem(position);
        bitmapUtils.display(avatar, user.getAvatar());
        name.setText(user.getRealName());
        if (isSearch) {
            // 搜索结果：不分组，显示电话
            headerLayout.setVisibility(View.GONE);
            phone.setVisibility(TextUtils.isEmpty(user.getMobile()) ? View.GONE : View.VISIBLE);
            phone.setText("电话：" + user.getMobile());
            // Search rows never start a group, so every divider is indented by 110 pixels.
            lp.leftMargin = 110;
        } else {
            // A row begins a group when it is row 0 or its header differs from the row above; for
            // example, headers A, A, B mark rows 0 and 2.
            boolean first = position == 0 || !user.getHeader().equals(getItem(position - 1).getHeader());
            phone.setVisibility(View.GONE);
            // Visibility is set in both branches because a recycled view may still carry another
            // row's state.
            headerLayout.setVisibility(first ? View.VISIBLE : View.GONE);
            tvHeader.setText(user.getHeader());
            headerNum.setText("(" + user.getHeaderNum() + ")");
            lp.leftMargin = first ? 0 : 110;
        }
        // The first row has no divider above it.
        line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        line.setLayoutParams(lp);
        return convertView;
    }
}

/*
 * Renders contact rows and serves as a SectionIndexer for fast scrolling. getSections scans the
 * items once, building the section labels and both position/section maps. getPositionForSection
 * and getSectionForPosition only read those maps, so getSections must run first. In normal mode a
 * header with the group's name and count appears above the first row of each header group, and in
 * search mode headers are hidden. The operate button forwards taps to the registered
 * ButtonCallback.
 */
package com.up360.newschool.android.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.up360.newschool.android.bean.ContactsBean;
import com.up360.parentsschool.android.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactsAdapter extends AdapterBase<ContactsBean> implements SectionIndexer {
    /**
     * Maps a section index to the position of its first item, filled by getSections.
     */
    private SparseIntArray positionOfSection;
    /**
     * Maps an item position to its section index, filled by getSections.
     */
    private SparseIntArray sectionOfPosition;
    private boolean isSearch = false;
    private ButtonCallback buttonCallback;

    public ContactsAdapter(Context con) {
        super(con);
    }

    public ButtonCallback getButtonCallback() {
        return buttonCallback;
    }

    public void setButtonCallback(ButtonCallback buttonCallback) {
        this.buttonCallback = buttonCallback;
    }

    @Override
    public int getPositionForSection(int section) {
        // SparseIntArray.get returns 0 for a key it does not hold, so unknown sections map to
        // position 0.
        return positionOfSection.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionOfPosition.get(position);
    }

    /**
     * Item 0 always forms section 0 under the search_header label, whatever its own header is.
     * From item 1 on, a new section starts when the header differs from the last label. For
     * headers X, A, A, B the labels are search_header, A, B; positionOfSection is {0:0, 1:1, 2:3}
     * and sectionOfPosition is {0:0, 1:1, 2:1, 3:2}.
     */
    @Override
    public Object[] getSections() {
        positionOfSection = new SparseIntArray();
        sectionOfPosition = new SparseIntArray();
        int count = getCount();
        List<String> list = new ArrayList<String>();
        list.add(context.getString(R.string.search_header));
        positionOfSection.put(0, 0);
        sectionOfPosition.put(0, 0);
        for (int i = 1; i < count; i++) {
            ContactsBean u = getItem(i);
            String letter = u.getHeader();

            int section = list.size() - 1;
            if (list.get(section) != null && !list.get(section).equals(letter)) {
                list.add(letter);
                section++;
                positionOfSection.put(section, i);
            }
            sectionOfPosition.put(i, section);
        }
        return list.toArray(new String[list.size()]);
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_contact, null);
        }
        ImageView avatar = (ImageView) convertView.findViewById(R.id.message_icon_image);
        TextView nameTextview = (TextView) convertView.findViewById(R.id.name);
        final TextView btnOpreateTextview = (TextView) convertView.findViewById(R.id.btn_opreate);
        TextView add_message = (TextView) convertView.findViewById(R.id.add_message);
        TextView header_num = (TextView) convertView.findViewById(R.id.header_num);
        TextView tvHeader = (TextView) convertView.findViewById(R.id.header);
        View line = convertView.findViewById(R.id.line);
        TextView phone = (TextView) convertView.findViewById(R.id.phone);
        LinearLayout header_layout = (LinearLayout) convertView.findViewById(R.id.header_layout);
        // 获取与此用户/群组的会话
        final ContactsBean user = getItem(position);
        bitmapUtils.display(avatar, user.getAvatar());
        String header = user.getHeader();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) line.getLayoutParams();
        // Both views are reset first because a recycled row may carry the opposite visibility from
        // its last item.
        btnOpreateTextview.setVisibility(View.VISIBLE);
        add_message.setVisibility(View.GONE);
        // Status "1" swaps the button for the add_message text. Statuses "2" and "0" keep the
        // button with the labels 添加 and 邀请. Any other value keeps whatever text the recycled
        // button had.
        if (user.getStatus().equals("1")) {
            btnOpreateTextview.setVisibility(View.GONE);
            add_message.setVisibility(View.VISIBLE);
        } else if (user.getStatus().equals("2")) {
            btnOpreateTextview.setText("添加");
        } else if (user.getStatus().equals("0")) {
            btnOpreateTextview.setText("邀请");
        }
        // The listener captures this row's final user, so a recycled button always reports the
        // item it was last bound to.
        btnOpreateTextview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (buttonCallback != null) {
                    buttonCallback.onclick(user);
                }
            }
        });
        if (!user.getMobile().equals("")) {
            phone.setVisibility(View.VISIBLE);
            phone.setText("电话：" + user.getMobile());
        } else {
            phone.setVisibility(View.GONE);
        }
        // In search mode every header is hidden, and only the first row drops its divider.
        if (isSearch) {
            if (position == 0) {
                line.setVisibility(View.GONE);
            } else {
                lp.leftMargin = 110;
                line.setVisibility(View.VISIBLE);
            }
            header_layout.setVisibility(View.GONE);
        } else {
            // A header is shown on the first row and wherever the header differs from the previous
            // row's. An empty header string hides it again.
            if (position == 0 || (header != null && !header.equals(getItem(position - 1).getHeader()))) {
                if ("".equals(header)) {
                    header_num.setVisibility(View.GONE);
                    header_layout.setVisibility(View.GONE);
                } else {
                    header_num.setVisibility(View.VISIBLE);
                    header_layout.setVisibility(View.VISIBLE);
                    tvHeader.setText(header);
                    setHeaderText(tvHeader, header_num, user.getHeaderNum());
                }
                if (position == 0) {
                    line.setVisibility(View.GONE);
                } else {
                    line.setVisibility(View.VISIBLE);
                    lp.leftMargin = 0;
                }
            } else {
                // Rows inside a group get a 110-pixel divider indent, while rows that start a
                // group get a full-width divider.
                lp.leftMargin = 110;
                header_layout.setVisibility(View.GONE);
                header_num.setVisibility(View.GONE);
            }
            line.setLayoutParams(lp);
        }
        // 显示用户姓名
        nameTextview.setText(user.getRealName());
        return convertView;
    }

    /**
     * Joins the map's values with "/" in iteration order, so 数学 and 语文 give "数学/语文". An empty map
     * gives "".
     */
    private String getLesson(Map<String, String> subjects) {
        String lesson = "";
        for (Map.Entry<String, String> entry : subjects.entrySet()) {
            lesson += entry.getValue() + "/";
        }
        if (!"".equals(lesson)) {
            lesson = lesson.substring(0, lesson.lastIndexOf("/"));
        }
        return lesson;
    }

    /**
     * The header "★" is shown as 老师, and the count is wrapped in parentheses, so 12 becomes
     * "(12)".
     */
    private void setHeaderText(TextView tvHeader, TextView header_num, int headerNum) {
        String header = tvHeader.getText().toString();
        if (header.equals("★")) {
            header = "老师";
        }
        tvHeader.setText(header);
        String num = "(" + headerNum + ")";
        header_num.setText(num);
    }

    public interface ButtonCallback {
        void onclick(ContactsBean user);
    }

    public boolean isSearch() {
        return isSearch;
    }

    public void setSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

}

/*
 * Binds group-member rows to a list with letter section headers and feeds a fast-scroll index.
 * getSections builds the label list and the two SparseIntArray maps that getPositionForSection and
 * getSectionForPosition read, so those two lookups need getSections to have run first. The
 * isSearch flag, set through setSearch, switches getExView between search rows (phone shown,
 * headers hidden) and grouped rows (a header block at each change of header).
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

import com.up360.newschool.android.bean.UserInfoBeans;
import com.up360.newschool.android.utils.StringUtils;
import com.up360.parentsschool.android.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MemberAdapter extends AdapterBase<UserInfoBeans> implements
		SectionIndexer {
	private boolean isSearch = false;
	/**
	 * Section index to the adapter position where that section starts; filled only by getSections.
	 */
	private SparseIntArray positionOfSection;
	/**
	 * Adapter position to its section index; filled only by getSections.
	 */
	private SparseIntArray sectionOfPosition;

	public MemberAdapter(Context con) {
		super(con);
	}

	@Override
	public int getPositionForSection(int section) {
		// SparseIntArray.get yields 0 for a key it lacks, so an unknown section maps to position
		// 0.
		return positionOfSection.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return sectionOfPosition.get(position);
	}

	@Override
	public Object[] getSections() {
		// Both maps are rebuilt from scratch on each call so they match the current items.
		positionOfSection = new SparseIntArray();
		sectionOfPosition = new SparseIntArray();
		int count = getCount();

		List<String> list = new ArrayList<String>();
		list.add(context.getString(R.string.search_header));
		// Position 0 is pinned to section 0 under the search label; its own header is never read
		// because the loop starts at 1.
		positionOfSection.put(0, 0);
		sectionOfPosition.put(0, 0);
		for (int i = 1; i < count; i++) {
			UserInfoBeans u = getItem(i);
			String letter = u.getHeader();
			// Compares against the last label added, so equal headers on adjacent items share a
			// section. Example: headers at positions 1..3 of A, A, B give sections 1, 1, 2, with
			// section 1 starting at 1 and section 2 at 3.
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
		// Views are found again on each call, and every branch below sets visibility both ways
		// because a recycled row keeps the state of its last item.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_member, null);
		}

		ImageView avatar = (ImageView) convertView
				.findViewById(R.id.message_icon_image);
		TextView nameTextview = (TextView) convertView
				.findViewById(R.id.name);
		TextView lessonTextview = (TextView) convertView
				.findViewById(R.id.lessons);
		TextView header_num = (TextView) convertView.findViewById(R.id.header_num);
		TextView tvHeader = (TextView) convertView
				.findViewById(R.id.header);
		View line = convertView.findViewById(R.id.line);
		TextView phone = (TextView) convertView.findViewById(R.id.phone);
		LinearLayout header_layout = (LinearLayout) convertView
				.findViewById(R.id.header_layout);

		UserInfoBeans user = getItem(position);
		if (user.getSubjects() != null) {
			String lesson = getLesson(user.getSubjects());
			lessonTextview.setVisibility(View.VISIBLE);
			// The slash-joined subject names go through StringUtils.getStringLength with a limit
			// of 12.
			lessonTextview.setText(StringUtils.getStringLength(lesson, 12));
		} else {
			lessonTextview.setVisibility(View.GONE);
		}

		String username = "";
		bitmapUtils.display(avatar, user.getAvatar());
		username = user.getGroupNickName();

		String header = user.getHeader();

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) line
				.getLayoutParams();
		// Search rows show the phone only for a non-empty mobile and never show a header block.
		if (isSearch) {
			if (!user.getMobile().equals("")) {
				phone.setVisibility(View.VISIBLE);
				phone.setText("电话：" + user.getMobile());
			} else {
				phone.setVisibility(View.GONE);
			}
			if (position == 0) {
				line.setVisibility(View.GONE);
			} else {
				lp.leftMargin = 110;
				line.setVisibility(View.VISIBLE);
			}

			header_layout.setVisibility(View.GONE);
		} else {
			phone.setVisibility(View.GONE);
			// A header is drawn at row 0 or where the header differs from the row above, which
			// starts a new group.
			if (position == 0
					|| (header != null && !header
							.equals(getItem(position - 1)
									.getHeader()))) {
				// An empty header hides the whole header block even at a group start.
				if ("".equals(header)) {
					header_num.setVisibility(View.GONE);
					header_layout.setVisibility(View.GONE);
				} else {
					header_num.setVisibility(View.VISIBLE);
					header_layout.setVisibility(View.VISIBLE);
					tvHeader.setText(header);
					setHeaderText(tvHeader, header_num, user.getHeaderNum());
				}

				// A group's first row gets a full-width divider (margin 0), except row 0, which
				// has none; rows inside a group use a divider inset by 110.
				if (position == 0) {
					line.setVisibility(View.GONE);
				} else {
					line.setVisibility(View.VISIBLE);
					lp.leftMargin = 0;
				}
			} else {
				lp.leftMargin = 110;
				header_layout.setVisibility(View.GONE);
				header_num.setVisibility(View.GONE);
			}
			line.setLayoutParams(lp);
		}

		nameTextview.setText(StringUtils.getStringLength(username, 6));

		return convertView;
	}

	/**
	 * Reads back the header text just set, shows a fixed label in place of the star header, and
	 * writes the count as "(n)".
	 */
	private void setHeaderText(TextView tvHeader, TextView header_num,
			int headerNum) {
		String header = tvHeader.getText().toString();
		if (header.equals("★")) {
			header = "老师";
		}
		tvHeader.setText(header);
		String num = "(" + headerNum + ")";
		header_num.setText(num);

	}

	/**
	 * Joins the map's values with "/" in its iteration order and drops the trailing slash, so two
	 * subjects give "a/b"; an empty map returns an empty string.
	 */
	private String getLesson(Map<String, String> subjects) {
		String lessons = "";
		for (Map.Entry<String, String> entry : subjects.entrySet()) {
			lessons += entry.getValue() + "/";
		}

		if (!"".equals(lessons)) {
			lessons = lessons.substring(0, lessons.lastIndexOf("/"));
		}
		return lessons;
	}

	public boolean isSearch() {
		return isSearch;
	}

	public void setSearch(boolean isSearch) {
		this.isSearch = isSearch;
	}

}

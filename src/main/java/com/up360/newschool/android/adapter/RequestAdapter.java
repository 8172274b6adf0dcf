/*
 * Shows incoming friend-invite rows with avatar, name and an accept button. Each row binds its
 * InviteMsgBean to the button's click listener, which hands the bean to a ButtonCallback that the
 * owner sets; without a callback, clicks do nothing. Accepted invites swap the button for a status
 * text.
 */
package com.up360.newschool.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.up360.newschool.android.bean.InviteMsgBean;
import com.up360.parentsschool.android.activity.R;

public class RequestAdapter extends AdapterBase<InviteMsgBean> {
	/**
	 * Receives the invite whose button was tapped; may be null.
	 */
	private ButtonCallback buttonCallback;

	public ButtonCallback getButtonCallback() {
		return buttonCallback;
	}

	public void setButtonCallback(ButtonCallback buttonCallback) {
		this.buttonCallback = buttonCallback;
	}

	public RequestAdapter(Context con) {
		super(con);
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_request, null);
		}

		ImageView avatar = (ImageView) convertView
				.findViewById(R.id.message_icon_image);
		TextView nameTextview = (TextView) convertView
				.findViewById(R.id.name);
		TextView btnOpreateTextview = (TextView) convertView
				.findViewById(R.id.btn_opreate);
		TextView add_message = (TextView) convertView.findViewById(R.id.add_message);
		View line = convertView.findViewById(R.id.line);

		final InviteMsgBean user = getItem(position);

		bitmapUtils.display(avatar, user.getAvatar());

		// Resets the button and status to their defaults first, because a recycled row may hold an
		// accepted row's state.
		btnOpreateTextview.setVisibility(View.VISIBLE);
		add_message.setVisibility(View.GONE);
		// "1" hides the button and shows the accepted text; "0" labels the button for accepting;
		// any other value keeps the default button.
		if (user.getIsAccept().equals("1")) {
			btnOpreateTextview.setVisibility(View.GONE);
			add_message.setVisibility(View.VISIBLE);
			add_message.setText("已经同意");
		} else if (user.getIsAccept().equals("0")) {
			btnOpreateTextview.setText("同意");
		}

		// A new listener is set each bind so it captures this row's bean, not the one the recycled
		// view last showed.
		btnOpreateTextview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (buttonCallback != null) {
					buttonCallback.onclick(user);
				}
			}
		});

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) line
				.getLayoutParams();
		// The last row gets a full-width divider with no margin; other rows get a divider inset by
		// 110.
		if (position == getCount() - 1) {
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			lp.leftMargin = 0;
		} else {
			lp.leftMargin = 110;
		}
		line.setLayoutParams(lp);

		nameTextview.setText(user.getRealName() + "想加你为好友");

		return convertView;
	}

	/**
	 * Implemented by the screen that owns this adapter to act on a tapped invite.
	 */
	public interface ButtonCallback {
		public void onclick(InviteMsgBean invite);
	}
}

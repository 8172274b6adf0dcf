/*
 * Friend-request screen that lists stored invitations for the user id kept in shared preferences
 * and accepts them. loadViewLayout reads that id, marks every invitation as read and wires the
 * adapter's accept button to acceptInvitation. acceptInvitation calls the chat SDK on a background
 * thread, then on the UI thread updates the invitation, adds the friend locally and calls refresh.
 * refresh closes the screen with a toast when no invitations are returned.
 */
package com.up360.parentsschool.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.adapter.RequestAdapter;
import com.up360.newschool.android.bean.GroupBean;
import com.up360.newschool.android.bean.InviteMsgBean;
import com.up360.newschool.android.bean.ResponseResult;
import com.up360.newschool.android.dbcache.FriendsDbHelper;
import com.up360.newschool.android.dbcache.MsgDbHelper;
import com.up360.newschool.android.utils.ToastUtil;
import com.up360.newschool.android.view.LoadExceptionView;

import java.util.List;

/**
 * 申请与通知
 * 
 */
public class FriendsRequestActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.list)
	private ListView listView;
	private RequestAdapter requestAdapter;

	/**
	 * Read from the shared-preference key userId in loadViewLayout; every database call here is
	 * keyed by it, so it must be set before readAllInvite and refresh.
	 */
	private String userId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_list);
		ViewUtils.inject(this);
		init();
	}

	public void back(View view) {
		finish();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// A result of 1 does nothing further; 100 shows a retry message on the empty view and
		// registers this activity as its click listener.
		loadExceptionView.closeLoadExceptionView();
		ResponseResult<List<GroupBean>> bean=(ResponseResult<List<GroupBean>>)msg.obj;
		if(bean.getResult()==1){
			
		}else if(bean.getResult()==100){
			loadExceptionView.showLoadNullView(
					null, "网络不给力，点击屏幕重新加载");
			//设置点击重试监听
			loadExceptionView.getLoadNullLayout().setOnClickListener(this);
		}
			
		return false;
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void loadViewLayout() {
		loadExceptionView = new LoadExceptionView(this);
		userId = sharedPreferencesUtils.getStringValues("userId");
		setTitleText("好友请求");
		requestAdapter = new RequestAdapter(context);
		requestAdapter.setButtonCallback(new RequestAdapter.ButtonCallback() {
			@Override
			public void onclick(InviteMsgBean invite) {
				acceptInvitation(invite);
			}
		});
		listView.setAdapter(requestAdapter);
		// Every invitation is marked read while the screen is being built, before the list is
		// loaded.
		MsgDbHelper.getInstance(context).readAllInvite(userId);
	}

	@Override
	protected void initData() {
		refresh();
	}

	public void refresh() {
		List<InviteMsgBean> result=MsgDbHelper.getInstance(context).getAllInviteMsg(userId);
		// With no invitations the activity finishes and only a toast remains; otherwise the
		// adapter contents are replaced by the new list.
		if(result.size()==0){
			//如果没有好友请求list 则返回
			finish();
			ToastUtil.show(context, "没有新的好友请求");
		}else{
			requestAdapter.clearTo(result);
		}
		
	}

	@Override
	protected void setListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	private void acceptInvitation(final InviteMsgBean msg) {
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("正在同意...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// The SDK call runs off the UI thread; both outcomes return through runOnUiThread because
		// they dismiss the dialog and touch the adapter, which is why context must be an Activity.
		new Thread(new Runnable() {
			public void run() {
				try {
					EMChatManager.getInstance().acceptInvitation(msg.getUserId());
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							// The invitation is marked accepted and the friend row is added before
							// refresh, so the reloaded list reflects the acceptance.
							MsgDbHelper.getInstance(context).updateInviteForAccept(userId, msg.getId());
							FriendsDbHelper.getInstance(context).addFriends(msg.getUserId(), userId,"0");
							refresh();
						}
					});
				} catch (final Exception e) {
					e.printStackTrace();
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							// On failure only the dialog closes and a toast shows the exception
							// message; the database is not changed, so the invitation can be
							// accepted again.
							pd.dismiss();
							Toast.makeText(context, "同意失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
	
}

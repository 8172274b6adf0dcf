/*
 * Plain holder for one row of a message list: a name, a last time, an unread count, two text
 * fields and a type that picks between the two constants below. Setters store values without
 * checks.
 */
package com.up360.newschool.android.bean;

//展示消息列对象
public class MyConversation {
	/** 消息类型：邀请消息 / 群通知 */
	public final static int InviteMsg = 1;
	public final static int GroupNotice = 2;

	private String name;
	private long lastTime;
	private int unReadNum;
	private String msg;
	/**
	 * A new object counts as an invite message until setType is called, and setType accepts any
	 * int, not only the two constants.
	 */
	private int type = InviteMsg;

	private String message;

	public String getName() {
		return name;
	}

	public long getLastTime() {
		return lastTime;
	}

	public int getUnReadNum() {

		return unReadNum;
	}

	public String getMsg() {
		return msg;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public void setUnReadNum(int unReadNum) {
		this.unReadNum = unReadNum;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}

/*
 * Extra parameters nested as ext_data in the HTTP JSON requests: page and type as bytes, a user
 * account, a message id, a user group as int and a handle, each behind a plain getter and setter.
 */
package com.torneto.service.net.msg.server;

public class HttpJsonRequestExt {
	/**
	 * A byte, so only page values from -128 to 127 fit.
	 */
	private byte page;
	private byte type;
	private String userAccount;
	private String msgId;
	private int user_group;
	private String handle;
	

	public byte getPage() {
		return page;
	}
	public void setPage(byte page) {
		this.page = page;
	}
	public byte getType() {
		return type;
	}
	public void setType(byte type) {
		this.type = type;
	}
	public String getUserAccount() {
		return userAccount;
	}
	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}
	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public int getUser_group() {
		return user_group;
	}
	public void setUser_group(int user_group) {
		this.user_group = user_group;
	}
	public String getHandle() {
		return handle;
	}
	public void setHandle(String handle) {
		this.handle = handle;
	}
	
	

}

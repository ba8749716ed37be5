/*
 * Callback for ConnectionEvent values; ConnectionModule calls it on a new thread per event, or
 * directly on registration when already logged in.
 */
package com.torneto.service.net.util;

public interface ConnectionEventProcessor {
	public void processs(ConnectionEvent event);
	
	public enum ConnectionEvent{
		GO_OFFLINE,
		LOGIN_REJECT,		//连接失败，密码错误
		LOGIN_NO_RSP,		//连接失败，没有回应
		LOGIN_BUSINESSES_SUCCEED,  //登录成功，是商家
		LOGIN_INDIVIDUALS_SUCCEED,  //登录成功，非商家
		LOGIN_MEMBAERS_SUCCEED,
		LOGIN_SUCCEED,
		KICKED,	
		NOUSE,
	}
}

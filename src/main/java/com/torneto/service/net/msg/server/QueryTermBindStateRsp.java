/*
 * Bind-state reply pairing a state byte, NOT_BIND 0 or ALREAD_BIND 1, with the host user name.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * 查询设备绑定状态的响应
 * <br><b>注意</b>：绑定用户名并不一定是当前用户名
 */
public class QueryTermBindStateRsp extends ServerResponseMessage {
	/**
	 * 未绑定
	 */
	public static final byte NOT_BIND = 0;
	/**
	 * 已绑定
	 */
	public static final byte ALREAD_BIND = 1; 
	/**
	 * Defaults to 0, which is NOT_BIND, when the reply has not been filled.
	 */
	@DefinitionOrder(order = 1)
	private byte bindState;
	/**
	 * Stays null unless setHostUserName is called.
	 */
	@DefinitionOrder(order = 2)
	@VarStringAnnotation(length = 12)
	private String hostUserName;
	
	public byte getBindState() {
		return bindState;
	}
	public void setBindState(byte bindState) {
		this.bindState = bindState;
	}
	public String getHostUserName() {
		return hostUserName;
	}
	public void setHostUserName(String hostUserName) {
		this.hostUserName = hostUserName;
	}
	
}

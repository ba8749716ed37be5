/*
 * Reply to a bind request: a result code at order 1, compared against the RET constants, then a
 * uid string annotated with length 21.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

public class BindTermRsp extends ServerResponseMessage {
	
	public static final byte RET_NOT_EXIST = 0X01;
	public static final byte RET_NOT_SAME_GROUP = 0X02;
	public static final byte RET_OK = 0X00;
	public static final byte RET_ALREADY_BIND_BY_YOU = 10;
	public static final byte RET_ALREADY_BIND_BY_OTHER = 11;
	/**
	 * Declared int, unlike the others; comparing it with getResult() widens the byte, so a result
	 * of 20 still equals it.
	 */
	public static final int RET_NOT_BIND_BY_YOU = 20;
	
	@DefinitionOrder(order = 1)
	private byte result;
	
	@DefinitionOrder(order = 2)
	@VarStringAnnotation(length = 21)
	private String uid; // 返回该终端绑定用户的UID
	
	public byte getResult() {
		return result;
	}
	public void setResult(byte result) {
		this.result = result;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	

}

package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * 第三方登录: account type, the uid's length counting its terminating zero, then the uid itself.
 */
public class ThirdPartLoginReq extends ServerRequestMessage {

	@DefinitionOrder(order = 1)
	private byte type;

	@DefinitionOrder(order = 2)
	private short length;

	@DefinitionOrder(order = 3)
	@VarStringAnnotation(length = -1)
	private String uid;

	public ThirdPartLoginReq() {

	}

	public ThirdPartLoginReq(byte type, short length, String uid) {
		this.type = type;
		this.length = length;
		this.uid = uid;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void setLength(short length) {
		this.length = length;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}

package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * 第三方绑定: the bind flag, then the same type, length and uid as ThirdPartLoginReq.
 */
public class ThirdPartBindReq extends ServerRequestMessage {

	@DefinitionOrder(order = 1)
	private byte bind;

	@DefinitionOrder(order = 2)
	private byte type;

	@DefinitionOrder(order = 3)
	private short length;

	@DefinitionOrder(order = 4)
	@VarStringAnnotation(length = -1)
	private String uid;

	public void setBind(byte bind) {
		this.bind = bind;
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

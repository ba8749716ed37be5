package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * 第三方登录响应: result code (0 ok), the session id and the bound phone number.
 */
public class ThirdPartLoginRsp extends ServerResponseMessage {

	@DefinitionOrder(order = 1)
	private byte resultCode;

	@DefinitionOrder(order = 2)
	private int id;

	@DefinitionOrder(order = 3)
	@VarStringAnnotation(length = 12)
	private String tel;

	public byte getResultCode() {
		return resultCode;
	}

	public int getId() {
		return id;
	}

	public String getTel() {
		return tel;
	}
}

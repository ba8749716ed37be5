package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * 手机号登录; phone and password lengths as in PhoneRegistReq. Answered by PhoneLoginRsp.
 */
public class PhoneLoginReq extends ServerRequestMessage {

	@DefinitionOrder(order = 1)
	@VarStringAnnotation(length = 12)
	private String phone;

	@DefinitionOrder(order = 2)
	@VarStringAnnotation(length = 13)
	private String passwd;

	public PhoneLoginReq() {

	}

	public PhoneLoginReq(String phone, String passwd) {
		this.phone = phone;
		this.passwd = passwd;
	}
}

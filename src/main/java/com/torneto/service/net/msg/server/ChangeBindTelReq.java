package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * 更改绑定电话: phone and verify code, lengths as in PhoneRegistReq.
 */
public class ChangeBindTelReq extends ServerRequestMessage {

	@DefinitionOrder(order = 1)
	@VarStringAnnotation(length = 12)
	private String tel;

	@DefinitionOrder(order = 2)
	@VarStringAnnotation(length = 7)
	private String code;

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setCode(String code) {
		this.code = code;
	}
}

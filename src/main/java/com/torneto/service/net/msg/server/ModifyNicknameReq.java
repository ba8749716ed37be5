package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * Nickname length 41 as in PhoneRegistReq.
 */
public class ModifyNicknameReq extends ServerRequestMessage {

	@DefinitionOrder(order = 1)
	@VarStringAnnotation(length = 41)
	private String nickname;

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}
}

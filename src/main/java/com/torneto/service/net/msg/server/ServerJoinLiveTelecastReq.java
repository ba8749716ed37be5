package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * Server push (0x43): the phone and nickname of a user who wants to watch.
 */
public class ServerJoinLiveTelecastReq extends ServerRequestMessage {

	@DefinitionOrder(order = 1)
	@VarStringAnnotation(length = 12)
	private String phone;

	@DefinitionOrder(order = 2)
	@VarStringAnnotation(length = 41)
	private String nick;

	public String getPhone() {
		return phone;
	}

	public String getNick() {
		return nick;
	}
}

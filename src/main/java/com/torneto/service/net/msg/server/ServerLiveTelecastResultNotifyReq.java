package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * Server push (0x45): the viewer's LiveTelecastResultNotifyReq result and user name.
 */
public class ServerLiveTelecastResultNotifyReq extends ServerRequestMessage {

	@DefinitionOrder(order = 1)
	private byte result;

	@DefinitionOrder(order = 2)
	@VarStringAnnotation(length = 12)
	private String userName;

	public byte getResult() {
		return result;
	}

	public String getUserName() {
		return userName;
	}
}

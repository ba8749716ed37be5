package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * Answer to JoinLiveTelecastReq (0x42): result, then the originator's nickname.
 */
public class JoinLiveTelecastRsp extends ServerResponseMessage {

	@DefinitionOrder(order = 1)
	private byte result;

	@DefinitionOrder(order = 2)
	@VarStringAnnotation(length = 41)
	private String nick;

	public byte getResult() {
		return result;
	}

	public String getNick() {
		return nick;
	}
}

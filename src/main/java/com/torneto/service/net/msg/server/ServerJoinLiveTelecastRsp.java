package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * Answer to the server's join push (0x43): 0 accepted, 3 refused.
 */
public class ServerJoinLiveTelecastRsp extends ServerResponseMessage {

	@DefinitionOrder(order = 1)
	private byte result;

	public void setResult(byte result) {
		this.result = result;
	}
}

package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * Answer to the server's live telecast push (0x41): 0 accepted, 3 busy.
 */
public class ServerLiveTelecastRsp extends ServerResponseMessage {

	@DefinitionOrder(order = 1)
	private byte result;

	public void setResult(byte result) {
		this.result = result;
	}
}

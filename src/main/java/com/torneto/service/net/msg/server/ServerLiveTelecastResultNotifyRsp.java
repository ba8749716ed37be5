package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * Answer to the server's result notify (0x45): 0 taken, 20 not expected.
 */
public class ServerLiveTelecastResultNotifyRsp extends ServerResponseMessage {

	@DefinitionOrder(order = 1)
	private byte result;

	public void setResult(byte result) {
		this.result = result;
	}
}

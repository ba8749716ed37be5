package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * Server answer to LiveTelecastResultNotifyReq; 0 means the peer was told.
 */
public class LiveTelecastResultNotifyRsp extends ServerResponseMessage {

	@DefinitionOrder(order = 1)
	private byte result;

	public byte getResult() {
		return result;
	}
}

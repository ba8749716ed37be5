package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * Tells the originator whether this side is watching: 0 ok, 4 aborted, 11 login timeout.
 */
public class LiveTelecastResultNotifyReq extends ServerRequestMessage {

	@DefinitionOrder(order = 1)
	private byte result;

	public void setResult(byte result) {
		this.result = result;
	}

	public byte getResult() {
		return result;
	}
}

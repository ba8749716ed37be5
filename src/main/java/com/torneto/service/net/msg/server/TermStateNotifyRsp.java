package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * Answer to the terminal state notify (0x02).
 */
public class TermStateNotifyRsp extends ServerResponseMessage {

	@DefinitionOrder(order = 1)
	private byte result;

	public void setResult(byte result) {
		this.result = result;
	}
}

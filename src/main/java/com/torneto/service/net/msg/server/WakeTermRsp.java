package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 唤醒终端响应; result 2 means the terminal is already awake.
 */
public class WakeTermRsp extends ServerResponseMessage {

	@DefinitionOrder(order = 1)
	private byte result;

	public byte getResult() {
		return result;
	}
}

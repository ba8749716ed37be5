/*
 * Answers a request to put the remote control into pairing mode with ACCEPT (0) or REJECT (1).
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 遥控器进入匹配模式请求的应答
 *
 */
public class MatchRCRsp extends P2PResponseMessage {
	
	public static final byte ACCEPT = 0;
	public static final byte REJECT = 1;
	
	/**
	 * Order 1; the only payload field.
	 */
	@DefinitionOrder(order = 1)
	private byte result;

	public void setResult(byte result) {
		this.result = result;
	}

	public byte getResult() {
		return result;
	}
}

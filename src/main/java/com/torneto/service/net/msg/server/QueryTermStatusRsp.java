/*
 * Terminal status reply holding a result byte and a work-state byte in DefinitionOrder ranks 1 and
 * 2, both 0 until set. No constants in this class name their values.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;

public class QueryTermStatusRsp extends ServerResponseMessage {


	@DefinitionOrder(order = 1)
	private byte result;
	
	
	@DefinitionOrder(order = 2)
	private byte workState;


	public byte getResult() {
		return result;
	}

	public void setResult(byte result) {
		this.result = result;
	}

	public byte getWorkState() {
		return workState;
	}

	public void setWorkState(byte workState) {
		this.workState = workState;
	}
}

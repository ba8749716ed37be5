/*
 * General reply carrying an id, rspId, and a result byte in ranks 1 and 2; both are 0 until their
 * setters run.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 通用响应 
 */
public class ServerGenRsp extends ServerResponseMessage{
	
	@DefinitionOrder(order = 1)
	private long rspId;
	
	@DefinitionOrder(order = 2)
	private byte result;

	public long getRspId() {
		return rspId;
	}

	public void setRspId(long rspId) {
		this.rspId = rspId;
	}

	public byte getResult() {
		return result;
	}

	public void setResult(byte result) {
		this.result = result;
	}

}

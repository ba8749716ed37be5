/*
 * Holds one byte, resultCode, at DefinitionOrder 1, read and written through plain accessors.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 
 * 更改绑定电话响应命令
 */
public class ChangeBindTelRsp extends ServerResponseMessage{

	@DefinitionOrder(order=1)
	private byte resultCode;

	public byte getResultCode() {
		return resultCode;
	}

	public void setResultCode(byte resultCode) {
		this.resultCode = resultCode;
	}
}

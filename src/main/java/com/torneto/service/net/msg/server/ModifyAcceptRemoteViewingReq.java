/*
 * Request carrying one isReceive byte for whether remote viewing is allowed; the setter stores any
 * byte without validation.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 设置 是否允许远程查看
 */
public class ModifyAcceptRemoteViewingReq extends ServerRequestMessage {
	@DefinitionOrder(order = 1)
	private byte isReceive;

	public byte getIsReceive() {
		return isReceive;
	}

	public void setIsReceive(byte isReceive) {
		this.isReceive = isReceive;
	}
}

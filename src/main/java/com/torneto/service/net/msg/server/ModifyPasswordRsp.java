package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 修改密码响应; the service result adds 20 to this result.
 */
public class ModifyPasswordRsp extends ServerResponseMessage {

	@DefinitionOrder(order = 1)
	private byte result;

	public byte getResult() {
		return result;
	}
}

package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 登录响应: 0 person, 10 business, 20 member, 4 blacklisted, anything else rejects. The session id
 * travels in the header.
 */
public class PhoneLoginRsp extends ServerResponseMessage {

	@DefinitionOrder(order = 1)
	private byte result;

	public byte getResult() {
		return result;
	}
}

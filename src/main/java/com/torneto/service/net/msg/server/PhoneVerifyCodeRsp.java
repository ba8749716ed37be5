package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 获取验证码响应: 0 accept, 1 reject, 5 rejected by the administrator.
 */
public class PhoneVerifyCodeRsp extends ServerResponseMessage {

	@DefinitionOrder(order = 1)
	private byte result;

	public byte getResult() {
		return result;
	}
}

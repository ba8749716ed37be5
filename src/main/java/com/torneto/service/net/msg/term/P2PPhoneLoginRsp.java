package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 手机登录终端的响应，0表示登录成功
 */
public class P2PPhoneLoginRsp extends P2PResponseMessage {

	// 0x00：登录成功  其他：拒绝登录
	@DefinitionOrder(order = 1)
	private byte result;

	public byte getResult() {
		return result;
	}
}

package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 终端升级（固件，2.0之前版本）的响应
 */
public class UpgradeTermRspBefore20 extends P2PResponseMessage {

	// 0x00：接受升级  其他：失败
	@DefinitionOrder(order = 1)
	private byte result;

	public byte getResult() {
		return result;
	}
}

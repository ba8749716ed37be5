package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 终端升级（固件，2.0及之后版本）：终端校验升级包后通知手机校验结果。
 * 手机回复UpgradeTermRspAfter20
 */
public class UpgradeTermReqAfter20 extends P2PRequestMessage {

	// 0x00：校验成功  其他：校验失败
	@DefinitionOrder(order = 1)
	private byte result;

	public byte getResult() {
		return result;
	}
}

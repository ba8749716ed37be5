package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 终端故障通知（固件），请求
 * 手机回复TermFaultNotifyRsp
 */
public class TermFaultNotifyReq extends P2PRequestMessage {

	// 故障类型，见TermFault
	@DefinitionOrder(order = 1)
	private byte type;

	// 0x01：故障发生  其他：故障解除
	@DefinitionOrder(order = 2)
	private byte state;

	public byte getType() {
		return type;
	}

	public byte getState() {
		return state;
	}
}

package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 检查终端固件的响应，0表示终端可以升级
 */
public class CheckTermFirmwareRsp extends P2PResponseMessage {

	// 0x00：终端可以升级  其他：不能升级
	@DefinitionOrder(order = 1)
	private byte result;

	public byte getResult() {
		return result;
	}
}

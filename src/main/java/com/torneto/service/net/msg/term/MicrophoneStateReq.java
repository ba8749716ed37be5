package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 终端通知手机麦克风状态改变。
 * 手机回复MicrophoneStateRsp
 */
public class MicrophoneStateReq extends P2PRequestMessage {

	// 0x00：麦克风关闭  其他：麦克风打开
	@DefinitionOrder(order = 1)
	private byte state;

	public byte getState() {
		return state;
	}
}

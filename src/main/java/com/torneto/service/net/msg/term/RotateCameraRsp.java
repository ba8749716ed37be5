package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 旋转摄像头的响应
 */
public class RotateCameraRsp extends P2PResponseMessage {

	// 0x00：成功  0x01：参数错误（RotateCameraResult加20后使用）
	@DefinitionOrder(order = 1)
	private byte result;

	public byte getResult() {
		return result;
	}
}

/*
 * Chooses what a motion alert message contains: TEXT_AND_IMAGE (0) sends a snapshot and text,
 * ONLY_TEXT (1) sends text only.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 修改移动侦测消息请求
 * 该请求消息对应的终端响应消息为ModifyVibrationMessageRsp
 *
 */
public class ModifyVibrationMessageReq extends P2PRequestMessage {
	
	// 0x00：截图和文字都发
	public static final byte TEXT_AND_IMAGE = 0;
	
	// 0x01：只发送文字
	public static final byte ONLY_TEXT = 1;
	
	
	/**
	 * Order 1; the only payload field.
	 */
	@DefinitionOrder(order = 1)
	// 消息类型,
	// 0x00：截图和文字都发, 
	// 0x01：只发送文字
	private byte vibrationType;

	public void setVibrationType(byte vibrationType) {
		this.vibrationType = vibrationType;
	}

	public byte getVibrationType() {
		return vibrationType;
	}
}

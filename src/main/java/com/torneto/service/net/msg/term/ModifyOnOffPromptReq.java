/*
 * Sets the power on/off prompt switch with one byte, SWITCH_OFF (0) or SWITCH_ON (1). The reply is
 * ModifyOnOffPromptRsp.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 开关机提示开关设置请求。
 * 该请求消息对应的终端响应消息为ModifyOnOffPromptRsp。
 *
 */
public class ModifyOnOffPromptReq extends P2PRequestMessage {
	
	//  0x00：关闭
	public static final byte SWITCH_OFF = 0;
	
	//0x01：打开
	public static final byte SWITCH_ON = 1;
	
	// 开/关机提示开关
	@DefinitionOrder(order = 1)
	private byte promptSwitch;

	/**
	 * Stores any byte; only the two constants carry a meaning.
	 */
	public void setPromptSwitch(byte promptSwitch) {
		this.promptSwitch = promptSwitch;
	}

	public byte getPromptSwitch() {
		return promptSwitch;
	}
}

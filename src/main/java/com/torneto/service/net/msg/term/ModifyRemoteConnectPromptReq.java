/*
 * Sets the remote connection prompt switch with one byte, SWITCH_OFF (0) or SWITCH_ON (1). The
 * reply is ModifyRemoteConnectPromptRsp.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 修改远程连接提示设置请求消息
 * 该请求消息对应的终端响应消息为ModifyRemoteConnectPromptRsp
 *
 */
public class ModifyRemoteConnectPromptReq extends P2PRequestMessage {

	//  0x00：关闭
	public static final byte SWITCH_OFF = 0;
	
	//0x01：打开
	public static final byte SWITCH_ON = 1;
	
	// 远程连接提示开关
	@DefinitionOrder(order = 1)
	private byte promptSwitch;

	/**
	 * Stores any byte; the setter does not limit it to the constants.
	 */
	public void setPromptSwitch(byte promptSwitch) {
		this.promptSwitch = promptSwitch;
	}

	public byte getPromptSwitch() {
		return promptSwitch;
	}
}

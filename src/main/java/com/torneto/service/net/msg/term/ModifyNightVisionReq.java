/*
 * Sent by the phone to switch night vision off (0) or on (1) with one flag byte; this class
 * defines no named constants.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 此消息是从手机端发出。更改夜视状态
 *
 */
public class ModifyNightVisionReq extends P2PRequestMessage {

	/**
	 * 夜视状态
	 * 0x00：关闭，
	 * 0x01：打开
	 */
	
	@DefinitionOrder(order = 1)
	private byte nightVisionFlag;


	/**
	 * Returns the flag as stored; 0 means off and 1 means on.
	 */
	public byte getNightVisionFlag() {
		return nightVisionFlag;
	}

	public void setNightVisionFlag(byte nightVisionFlag) {
		this.nightVisionFlag = nightVisionFlag;
	}

}

/*
 * Sent by the device to report whether night vision is fitted, as one flag byte: NOT_EQUIP (0) or
 * EQUIP (1).
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 此消息是从device端发出。设置夜视设备装备状态
 *
 */
public class EquipNightVisionReq extends P2PRequestMessage {

	/**
	 * 是否装备了夜视设备
	 */
	//  0x00：无，
	public final static byte NOT_EQUIP = 0;
	
	//  0x01：有
	public final static byte EQUIP = 1;
	
	/**
	 * Order 1; the setter stores any byte, so only 0 and 1 carry a meaning from the constants
	 * above.
	 */
	@DefinitionOrder(order = 1)
	private byte nightVisionFlag;

	public byte getNightVisionFlag() {
		return nightVisionFlag;
	}

	public void setNightVisionFlag(byte nightVisionFlag) {
		this.nightVisionFlag = nightVisionFlag;
	}
	
	
}

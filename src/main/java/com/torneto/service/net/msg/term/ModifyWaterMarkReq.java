/*
 * Turns the watermark on photos off (MARK_OFF, 0) or on (MARK_ON, 1) with one flag byte.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 图片增加水印
 *
 */
public class ModifyWaterMarkReq extends P2PRequestMessage {

	/**
	 * 增加水印
	 * 0x00：关闭，
	 * 0x01：打开
	 */
	public static final byte MARK_OFF = 0;
	public static final byte MARK_ON = 1;
	
	/**
	 * Order 1; the only payload field.
	 */
	@DefinitionOrder(order = 1)
	private byte waterMarkFlag;

	public void setWaterMarkFlag(byte waterMarkFlag) {
		this.waterMarkFlag = waterMarkFlag;
	}

	public byte getWaterMarkFlag() {
		return waterMarkFlag;
	}
	
	
}

/*
 * Answers a TF card format request with one byte: RET_ACCEPT (0), or RET_TF_NOT_EXIST (1) when no
 * card is present.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 *
 * 格式化TF卡请求的响应
 *
 */
public class FormatTFCardRsp extends P2PResponseMessage {
	
	// 0x00：接受响应
	public static final byte RET_ACCEPT = 0;
	
	// 0x01：无TF卡
	public static final byte RET_TF_NOT_EXIST = 1;

	/**
	 * Order 1; the only payload field.
	 */
	@DefinitionOrder(order = 1)
	private byte result;

	public void setResult(byte result) {
		this.result = result;
	}

	public byte getResult() {
		return result;
	}
}

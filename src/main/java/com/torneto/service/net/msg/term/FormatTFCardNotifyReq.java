/*
 * Reports the outcome of a TF card format as one result byte, after the FormatTFCardReq and
 * FormatTFCardRsp exchange.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * TF卡格式化结果通知。
 * 该请求消息对应的终端响应消息为FormatTFCardNotifyRsp
 *
 */
public class FormatTFCardNotifyReq extends P2PRequestMessage {

	// 0x00：成功
	public static final byte RET_OK = 0;
	
	// 0x01：失败
	public static final byte RET_FAIL = 1;
	
	/**
	 * Order 1; on the wire 0 means success and 1 failure, matching RET_OK and RET_FAIL.
	 */
	@DefinitionOrder(order = 1)
	// （1字节无符号数）	0x00 成功  0x01 失败
	private byte result;
	
	public void setResult(byte result) {
		this.result = result;
	}

	public byte getResult() {
		return result;
	}
	
	
}

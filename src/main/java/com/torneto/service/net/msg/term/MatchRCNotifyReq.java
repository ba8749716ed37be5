/*
 * Sent by the other device to report whether pairing mode started: 0 means OK and 1 means failure.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 此通知消息由对端设备发出，进入匹配模式结果通知
 *
 */
public class MatchRCNotifyReq extends P2PRequestMessage {

	/**
	 * 0x00：OK
	 * 0x01：失败
	 */
	public final static int OK = 0;

	/**
	 * The constants are int while result is a byte, so getResult() == FAIL compares through
	 * widening.
	 */
	public final static int FAIL = 1;
	
	@DefinitionOrder(order = 1)
	private byte result;

	public void setResult(byte result) {
		this.result = result;
	}

	public byte getResult() {
		return result;
	}
}

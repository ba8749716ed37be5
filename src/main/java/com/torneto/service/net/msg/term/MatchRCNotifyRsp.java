/*
 * Replies to MatchRCNotifyReq with one result byte, which starts at 0 unless it is set.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 此响应消息由本端设备发出MatchRCNotifyReq通知消息的响应，进入匹配模式结果通知
 *
 */
public class MatchRCNotifyRsp extends P2PResponseMessage {
	
	/**
	 * Order 1; the explicit 0 is the same as Java's default.
	 */
	@DefinitionOrder(order = 1)
	private byte result= 0;

	public void setResult(byte result) {
		this.result = result;
	}

	public byte getResult() {
		return result;
	}
}

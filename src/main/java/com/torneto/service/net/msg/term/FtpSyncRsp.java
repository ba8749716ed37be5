package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 终端FTP同步通知的响应
 */
public class FtpSyncRsp extends P2PResponseMessage {

	// 0x00：已收到
	@DefinitionOrder(order = 1)
	private byte result;

	public void setResult(byte result) {
		this.result = result;
	}
}

package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * IC交互，开始监控，请求
 * 终端以P2PTermGenRsp响应
 */
public class StartMonitorReq extends P2PRequestMessage {

	// 监视类型，取值同GetMediaFormatReq.type
	@DefinitionOrder(order = 1)
	private byte type;

	public void setType(byte type) {
		this.type = type;
	}
}

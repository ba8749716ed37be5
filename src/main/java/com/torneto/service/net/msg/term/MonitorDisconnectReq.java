package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * 终端通知手机某个手机的监视连接已断开。
 * 手机回复MonitorDisconnectRsp
 */
public class MonitorDisconnectReq extends P2PRequestMessage {

	// 断开连接的手机号
	@DefinitionOrder(order = 1)
	@VarStringAnnotation(length = 12)
	private String phone;

	public String getPhone() {
		return phone;
	}
}

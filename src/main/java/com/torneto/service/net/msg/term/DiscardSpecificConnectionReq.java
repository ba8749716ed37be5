package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * 要求终端断开指定手机（直播观看者）的连接，终端不单独响应。
 */
public class DiscardSpecificConnectionReq extends P2PRequestMessage {

	// 要断开的手机号
	@DefinitionOrder(order = 1)
	@VarStringAnnotation(length = 12)
	private String phone;

	public void setPhone(String phone) {
		this.phone = phone;
	}
}

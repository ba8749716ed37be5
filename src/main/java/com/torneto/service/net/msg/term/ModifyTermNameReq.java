package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * 终端修改名称（wifi名称）请求
 * 该请求消息对应的终端响应消息为P2PTermGenRsp
 */
public class ModifyTermNameReq extends P2PRequestMessage {

	// 新名称，与QueryParamRsp中的ssid等长
	@DefinitionOrder(order = 1)
	@VarStringAnnotation(length = 33)
	private String name;

	public void setName(String name) {
		this.name = name;
	}
}

package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * 808接入码电话号码查询 by terminal name.
 */
public class Query808DevNumReq extends ServerRequestMessage {

	@DefinitionOrder(order = 1)
	@VarStringAnnotation(length = 21)
	private String devName;

	public void setDevName(String devName) {
		this.devName = devName;
	}
}

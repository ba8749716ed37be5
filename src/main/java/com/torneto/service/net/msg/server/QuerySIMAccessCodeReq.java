package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * SIM access code query by terminal name.
 */
public class QuerySIMAccessCodeReq extends ServerRequestMessage {

	@DefinitionOrder(order = 1)
	@VarStringAnnotation(length = 21)
	private String devName;

	public void setDevName(String devName) {
		this.devName = devName;
	}
}

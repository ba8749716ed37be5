package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * Asks for the work state of one terminal, named by its user name (21 as in BindInfo).
 */
public class QueryTermStatusReq extends ServerRequestMessage {

	@DefinitionOrder(order = 1)
	@VarStringAnnotation(length = 21)
	private String userName;

	public void setUserName(String userName) {
		this.userName = userName;
	}
}

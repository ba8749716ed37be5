/*
 * Request naming one terminal by a length-21 string; getTermUUID returns the same termName that
 * setTermName stores.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

public class FlowReq extends ServerRequestMessage {
	
	@DefinitionOrder(order = 1)
	@VarStringAnnotation(length = 21)
	private String termName;

	public String getTermUUID() {
		return termName;
	}

	public void setTermName(String termName) {
		this.termName = termName;
	}

}

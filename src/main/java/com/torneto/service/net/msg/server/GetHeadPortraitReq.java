package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * Asks for a user's head portrait; sent over TCP.
 */
public class GetHeadPortraitReq extends ServerRequestMessage {

	@DefinitionOrder(order = 1)
	@VarStringAnnotation(length = 12)
	private String userName;

	public void setUserName(String userName) {
		this.userName = userName;
	}
}

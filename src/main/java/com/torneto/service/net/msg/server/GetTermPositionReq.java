/*
 * Request for a terminal position, naming the device by devName, a string at order 1 annotated
 * with length 21.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

public class GetTermPositionReq extends ServerRequestMessage {

	@DefinitionOrder(order = 1)
	@VarStringAnnotation(length = 21)
	private String devName; // 终端唯一uid
	

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getDevName() {
		return devName;
	}
}

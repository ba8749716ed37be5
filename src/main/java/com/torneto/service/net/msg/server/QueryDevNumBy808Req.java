/*
 * Device-number lookup request carrying one devNum string of declared length 13, which the setter
 * stores as given.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

public class QueryDevNumBy808Req extends ServerRequestMessage {

	@DefinitionOrder(order = 1)
	@VarStringAnnotation(length = 13)
	private String devNum;


	public void setDevNum(String devNum) {
		this.devNum = devNum;
	}

	public String getDevNum() {
		return this.devNum;
	}
}

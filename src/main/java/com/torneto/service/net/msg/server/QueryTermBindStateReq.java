/*
 * Request for a device's bind state, carrying only devNum (declared length 21) through plain
 * accessors.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * 查询设备绑定状态
 */
public class QueryTermBindStateReq extends ServerRequestMessage {

	/**
	 * 设备号
	 */
	@DefinitionOrder(order = 1)
	@VarStringAnnotation(length = 21)
	private String devNum;

	public String getDevNum() {
		return devNum;
	}

	/**
	 * The string is stored as given, with no trimming or length check.
	 */
	public void setDevNum(String devNum) {
		this.devNum = devNum;
	}
	
}

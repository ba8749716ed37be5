/*
 * Sets the terminal's APN as one string field at order 1, with an annotated length of 33.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * 终端设置 apn请求
 * 该请求消息对应的终端响应消息为ModifyTermApnRsp
 *
 */
public class ModifyTermApnReq extends P2PRequestMessage {
	
	/**
	 * The setter does not enforce the length of 33.
	 */
	@DefinitionOrder(order = 1)
	@VarStringAnnotation(length = 33)
	private String apn;


	public String getApn() {
		return apn;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}
	
	
}

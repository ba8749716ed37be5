/*
 * Reply to a device-number lookup: a result byte, OK 0 or FAIL 1, followed by a devNum string of
 * declared length 13.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

public class Query808DevNumRsp extends ServerResponseMessage {

	
	public static final byte OK = 0;
	public static final byte FAIL = 1;

	/**
	 * Defaults to 0, which equals OK, so an unfilled reply reads as success.
	 */
	@DefinitionOrder(order = 1)
	private byte result;

	@DefinitionOrder(order = 2)
	@VarStringAnnotation(length = 13)
	private String devNum;


	public byte getResult() {
		return result;
	}

	public void setResult(byte result) {
		this.result = result;
	}

	public String getDevNum() {
		return this.devNum;
	}
	
	public void setDevNum(String devNum) {
		this.devNum = devNum;
	}
	
}

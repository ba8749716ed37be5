/*
 * Reply to that lookup: a result byte and a devNum string, here with declared length 21.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

public class QueryDevNumBy808Rsp extends ServerResponseMessage {

	public static final byte RET_OK = 0;

	/**
	 * Compare this with RET_OK (0); this class defines no other result code.
	 */
	@DefinitionOrder(order = 1)
	private byte result;

	@DefinitionOrder(order = 2)
	@VarStringAnnotation(length = 21)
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

/*
 * SIM access-code reply: a result byte, OK 0 or FAIL 1, and an access code string of declared
 * length 14.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

public class QuerySIMAccessCodeRsp extends ServerResponseMessage {

	public static final byte OK = 0;
	public static final byte FAIL = 1;

	/**
	 * Starts at 0, which equals OK, so check it before using accessCode, which stays null unless
	 * it is set.
	 */
	@DefinitionOrder(order = 1)
	private byte result;

	@DefinitionOrder(order = 2)
	@VarStringAnnotation(length = 14)
	private String accessCode;


	public byte getResult() {
		return result;
	}

	public void setResult(byte result) {
		this.result = result;
	}

	public String getAccessCode() {
		return this.accessCode;
	}
	
	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}
	
}

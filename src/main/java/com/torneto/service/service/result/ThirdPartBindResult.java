/*
 * Holds a byte status, starting at -1, and int constants that name the status values a reply may
 * carry.
 */
package com.torneto.service.service.result;

import com.torneto.service.service.ServerMessageResult;

public class ThirdPartBindResult extends ServerMessageResult {

	public final static int SUCCESS = 0;
	public final static int THIRDPARTAPPBINDED = 1;
	public final static int ACCOUNTBINDED = 2;
	public final static int REBINDED = 3;
	public final static int NOBINDED = 4;
	/**
	 * Cast to byte, 0xFF becomes -1, the same value result holds before setResult is called.
	 */
	public final static int ERROR_BINDED = 0xFF;
	
	private byte result = -1;
	
	@Override
	public byte getResult() {
		return result;
	}
	
	@Override
	public void setResult(byte result) {
		this.result = result;
	}
}

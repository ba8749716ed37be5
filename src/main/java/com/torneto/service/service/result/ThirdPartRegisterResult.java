/*
 * Holds a byte status for a server reply, -1 until setResult runs; the five int constants, 0 to 4,
 * name the values it may take.
 */
package com.torneto.service.service.result;

import com.torneto.service.service.ServerMessageResult;

public class ThirdPartRegisterResult extends ServerMessageResult {

	public final static int SUCCESS = 0;
	public final static int USERNAMEEXIST = 1;
	public final static int MESSAGECODEERROR = 2;
	public final static int MESSAGECODEINVALID = 3;
	public final static int BINDEDBYOTHER = 4;
	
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

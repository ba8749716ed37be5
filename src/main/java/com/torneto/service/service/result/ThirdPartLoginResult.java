/*
 * Carries a byte status, starting at -1, together with a session id and the tel string. Until they
 * are set, the session id is 0 and tel is null.
 */
package com.torneto.service.service.result;

import com.torneto.service.service.ServerMessageResult;

public class ThirdPartLoginResult extends ServerMessageResult {

	/**
	 * These are int constants while result is a byte; the comparison widens the byte, so 0 and 1
	 * match directly.
	 */
	public final static int SUCCESS = 0;
	public final static int FAIL = 1;
	
	private int sessionId;
	private byte result = -1;
	private String tel;
	
	@Override
	public byte getResult() {
		return result;
	}

	@Override
	public void setResult(byte result) {
		this.result = result;
	}
	
	public String getTel() {
	 	return tel;
	}
	 	
	public void setTel(String tel) {
	 	this.tel = tel;
	}
	 	
	public int getSessionId() {
		return sessionId;
	}
	
	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}


}

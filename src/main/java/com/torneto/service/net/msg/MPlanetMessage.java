/*
 * Base message holding a request flag, an optional linked response message and a sequence number;
 * getMessageId returns 0 unless a subclass overrides it.
 */
package com.torneto.service.net.msg;

public class MPlanetMessage {
	
	private boolean isRequest;
	
	private MPlanetMessage rspMsg;
	
	private long seqNum;
	
	public MPlanetMessage(){
		isRequest = false;
		rspMsg = null;
	}
	
	public boolean isRequest(){
		return isRequest;
	}
	
	public void setRequest(boolean isReq){
		this.isRequest = isReq;
	}
	
	public MPlanetMessage getRspMsg() {
		return rspMsg;
	}

	public void setRspMsg(MPlanetMessage rspMsg) {
		this.rspMsg = rspMsg;
	}

	public long getSeqNum() {
		return seqNum;
	}

	public void setSeqNum(long seqNum) {
		this.seqNum = seqNum;
	}

	public long getMessageId(){
		return 0;
	}
	

}

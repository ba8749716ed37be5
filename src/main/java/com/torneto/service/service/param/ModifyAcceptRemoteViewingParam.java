/*
 * Wraps a request that changes whether remote viewing is accepted, with the flag kept as a raw
 * byte.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.ModifyAcceptRemoteViewingReq;
import com.torneto.service.service.ServiceParam;

public class ModifyAcceptRemoteViewingParam extends ServiceParam {
	private ModifyAcceptRemoteViewingReq req = new ModifyAcceptRemoteViewingReq();
	
	public ModifyAcceptRemoteViewingReq getReq() {
		return req;
	}
	
	public void setReceive(byte isReceive) {
		req.setIsReceive(isReceive);
	}
	
	/**
	 * Reads as true only when the byte is 1; for example 2 gives false.
	 */
	public boolean isReceive() {
		return req.getIsReceive() == 1;
	}
}

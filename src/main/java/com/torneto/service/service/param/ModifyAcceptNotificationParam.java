/*
 * Wraps a request that changes whether notifications are accepted, storing the flag as a byte.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.ModifyAcceptNotificationReq;
import com.torneto.service.service.ServiceParam;

public class ModifyAcceptNotificationParam extends ServiceParam {
	private ModifyAcceptNotificationReq req = new ModifyAcceptNotificationReq();
	
	public ModifyAcceptNotificationReq getReq() {
		return req;
	}
	
	public void setReceive(byte isReceive) {
		req.setIsReceive(isReceive);
	}
	
	/**
	 * True only for a stored byte of exactly 1; 0, 2 or any other value reads as false.
	 */
	public boolean isReceive() {
		return req.getIsReceive() == 1;
	}
}

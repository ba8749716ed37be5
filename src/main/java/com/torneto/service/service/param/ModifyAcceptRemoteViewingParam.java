package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.ModifyAcceptRemoteViewingReq;
import com.torneto.service.service.ServiceParam;

/**
 * The flag byte is passed to the request unchanged.
 */
public class ModifyAcceptRemoteViewingParam extends ServiceParam {
	private ModifyAcceptRemoteViewingReq req = new ModifyAcceptRemoteViewingReq();
	
	public ModifyAcceptRemoteViewingReq getReq() {
		return req;
	}
	
	public void setReceive(byte isReceive) {
		req.setIsReceive(isReceive);
	}
}

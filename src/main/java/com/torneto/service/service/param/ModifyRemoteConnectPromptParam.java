/*
 * Wraps a remote-connect prompt change request; setPromptSwitch encodes true as byte 1 and false
 * as byte 0, and getReq exposes the request.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.term.ModifyRemoteConnectPromptReq;
import com.torneto.service.service.ServiceParam;

public class ModifyRemoteConnectPromptParam extends ServiceParam {
	private ModifyRemoteConnectPromptReq req = new ModifyRemoteConnectPromptReq();
	
	public void setPromptSwitch(boolean prompt) {
		req.setPromptSwitch(prompt ? (byte) 1 : (byte) 0);
	}
	
	public ModifyRemoteConnectPromptReq getReq() {
		return req;
	}
	
}

/*
 * Wraps an on/off prompt change request; setPromptSwitch maps true to byte 1 and false to byte 0
 * before storing it.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.term.ModifyOnOffPromptReq;
import com.torneto.service.service.ServiceParam;

public class ModifyOnOffPromptParam extends ServiceParam {
	private ModifyOnOffPromptReq req = new ModifyOnOffPromptReq();
	
	public void setPromptSwitch(boolean prompt) {
		req.setPromptSwitch(prompt ? (byte) 1 : (byte) 0);
	}
	
	public ModifyOnOffPromptReq getReq() {
		return req;
	}
}

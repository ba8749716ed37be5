/*
 * Wraps a voice-broadcast change request; setVoiceFlag stores turnOn as byte 1 and off as byte 0
 * in the request returned by getReq.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.term.ModifyVoiceBroadcastReq;
import com.torneto.service.service.ServiceParam;

public class ModifyVoiceBroadcastParam extends ServiceParam {
	private ModifyVoiceBroadcastReq req =
		new ModifyVoiceBroadcastReq();

	public void setVoiceFlag(boolean turnOn) {
		req.setVoiceFlag(turnOn ? (byte) 1 : (byte) 0);
	}

	public ModifyVoiceBroadcastReq getReq() {
		return req;
	}
}

/*
 * Wraps a vibration-message change request; setVibrationType encodes isOnlyText as vibration type
 * byte 1 when true and 0 when false.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.term.ModifyVibrationMessageReq;
import com.torneto.service.service.ServiceParam;

public class ModifyVibrationMessageParam extends ServiceParam {
	private ModifyVibrationMessageReq req = new ModifyVibrationMessageReq();

	public void setVibrationType(boolean isOnlyText) {
		req.setVibrationType(isOnlyText ? (byte) 1 : (byte) 0);
	}

	public ModifyVibrationMessageReq getReq() {
		return req;
	}
}

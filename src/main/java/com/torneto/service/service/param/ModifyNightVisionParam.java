/*
 * Wraps a night-vision change request, turning a NightVisionStatus into the request's flag byte
 * through NightVisionStatus.toByte.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.term.ModifyNightVisionReq;
import com.torneto.service.service.ServiceParam;
import com.torneto.service.service.termdata.NightVisionStatus;

public class ModifyNightVisionParam extends ServiceParam {
	private ModifyNightVisionReq req = new ModifyNightVisionReq();
	
	public void setNightVisionStatus(NightVisionStatus status) {
		// The conversion happens at set time, and the request holds only the resulting byte.
		req.setNightVisionFlag(NightVisionStatus.toByte(status));
	}

	public ModifyNightVisionReq getReq() {
		return req;
	}
}

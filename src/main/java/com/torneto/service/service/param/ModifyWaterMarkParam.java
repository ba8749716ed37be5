/*
 * Wraps a watermark change request; setSync sets the request's watermark flag to byte 1 for true
 * and 0 for false.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.term.ModifyWaterMarkReq;
import com.torneto.service.service.ServiceParam;

public class ModifyWaterMarkParam extends ServiceParam {
	private ModifyWaterMarkReq req = new ModifyWaterMarkReq();
	
	
	public void setSync(boolean sync) {
		req.setWaterMarkFlag(sync ? (byte) 1 : (byte) 0);
	}
	
	public ModifyWaterMarkReq getReq() {
		return req;
	}
}

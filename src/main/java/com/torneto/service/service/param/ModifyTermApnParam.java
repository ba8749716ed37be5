/*
 * Wraps a terminal APN change request; setApn copies the string into the request that getReq
 * returns.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.term.ModifyTermApnReq;
import com.torneto.service.service.ServiceParam;

public class ModifyTermApnParam extends ServiceParam {
	private ModifyTermApnReq req =
		new ModifyTermApnReq();

	public ModifyTermApnReq getReq() {
		return req;
	}
	
	public void setApn(String apn) {
		req.setApn(apn);
	}
}

/*
 * Wraps a sex change request, converting between Sex and the request's byte with Sex.toByte on set
 * and Sex.fromByte on get.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.ModifySexReq;
import com.torneto.service.service.ServiceParam;
import com.torneto.service.service.user.Sex;

public class ModifySexParam extends ServiceParam {
	private ModifySexReq req =
		new ModifySexReq();

	public ModifySexReq getReq() {
		return req;
	}
	
	public void setSex(Sex sex) {
		req.setSex(Sex.toByte(sex));
	}
	
	public Sex getSex() {
		return Sex.fromByte(req.getSex());
	}
}

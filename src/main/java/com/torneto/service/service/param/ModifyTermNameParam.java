/*
 * Wraps a terminal rename request; setTermName stores the given string as the request's name,
 * which getReq then exposes.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.term.ModifyTermNameReq;
import com.torneto.service.service.ServiceParam;

public class ModifyTermNameParam extends ServiceParam {
	private ModifyTermNameReq req =
		new ModifyTermNameReq();

	public ModifyTermNameReq getReq() {
		return req;
	}
	
	public void setTermName(String termName) {
		req.setName(termName);
	}
}

/*
 * Wraps a device-number query request; setDevName sets the device name to look up before getReq
 * hands the request on.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.Query808DevNumReq;
import com.torneto.service.service.ServiceParam;

public class Query808DevNumParam extends ServiceParam {

	private Query808DevNumReq req = new Query808DevNumReq();

	public void setDevName(String devName) {
		req.setDevName(devName);
	}

	public Query808DevNumReq getReq() {
		return req;
	}
}

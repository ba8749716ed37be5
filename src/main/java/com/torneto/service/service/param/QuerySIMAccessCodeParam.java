/*
 * Wraps a SIM access code query; setDevName names the device to query, and getReq returns the
 * request.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.QuerySIMAccessCodeReq;
import com.torneto.service.service.ServiceParam;

public class QuerySIMAccessCodeParam extends ServiceParam {

	private QuerySIMAccessCodeReq req = new QuerySIMAccessCodeReq();

	public void setDevName(String devName) {
		req.setDevName(devName);
	}

	public QuerySIMAccessCodeReq getReq() {
		return req;
	}
}

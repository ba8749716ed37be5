/*
 * Wraps a terminal reboot request with no settable fields; getReq returns it as constructed.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.term.RebootTermReq;
import com.torneto.service.service.ServiceParam;

public class RebootTermParam extends ServiceParam {
	private RebootTermReq req =
		new RebootTermReq();

	public RebootTermReq getReq() {
		return req;
	}
}

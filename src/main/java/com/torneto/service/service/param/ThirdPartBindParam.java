/*
 * Collects the fields of a third-party bind request into one ThirdPartBindReq, and each setter
 * forwards into whichever request object is current.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.ThirdPartBindReq;
import com.torneto.service.service.ServiceParam;

public class ThirdPartBindParam extends ServiceParam {

	ThirdPartBindReq req;

	public ThirdPartBindParam() {
		req = new ThirdPartBindReq();
	}

	public ThirdPartBindReq getReq() {
		return req;
	}

	/**
	 * Replaces the request object: values set earlier stay on the old object and only later
	 * setters reach this one.
	 */
	public void setReq(ThirdPartBindReq req) {
		this.req = req;
	}

	public void setBind(byte bind) {
		req.setBind(bind);
	}
	
	public void setType(byte type) {
		req.setType(type);
	}

	public void setLength(short length) {
		req.setLength(length);
	}

	public void setUid(String uid) {
		req.setUid(uid);
	}
}

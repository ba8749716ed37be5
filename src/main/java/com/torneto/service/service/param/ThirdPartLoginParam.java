/*
 * Collects type, length and uid for a third-party login into one ThirdPartLoginReq that the
 * constructor creates and the setters fill.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.ThirdPartLoginReq;
import com.torneto.service.service.ServiceParam;

public class ThirdPartLoginParam extends ServiceParam {

	ThirdPartLoginReq req;

	public ThirdPartLoginParam() {
		req = new ThirdPartLoginReq();
	}

	public ThirdPartLoginReq getReq() {
		return req;
	}

	/**
	 * Swaps the request object, so fields set before the swap stay on the old request and are not
	 * carried over.
	 */
	public void setReq(ThirdPartLoginReq req) {
		this.req = req;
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

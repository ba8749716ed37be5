/*
 * Builds a device-info update request from user id, session and request type; getRequestType
 * reports the fixed value below, not what setRequestType stored in the request.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.UpdataDeviceInfoReq;
import com.torneto.service.service.ServiceParam;

public class UpdateDeviceInfoParam extends ServiceParam {

	UpdataDeviceInfoReq req;

	/**
	 * Read by getRequestType only; this class never copies it into the request.
	 */
	private final String request_type = "setMachine";

	public UpdateDeviceInfoParam() {
		req = new UpdataDeviceInfoReq();
	}

	public UpdataDeviceInfoReq getReq() {
		return req;
	}

	public void setRequestType(String request_type) {
		req.setRequest_type(request_type);
	}

	public void setUserID(String userID) {
		req.setUser_id(userID);
	}

	public void setSession(long session) {
		req.setSession(session);
	}

	public String getRequestType() {
		return request_type;
	}

}

/*
 * Builds a device share list query from a device serial, session, user id and start and end times,
 * each written straight into the wrapped request.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.QueryDevicesShareListReq;
import com.torneto.service.service.ServiceParam;

public class QueryDevicesShareListParam extends ServiceParam {

	private QueryDevicesShareListReq req = new QueryDevicesShareListReq();

	public QueryDevicesShareListReq getReq() {
		return req;
	}

	/**
	 * Swapping the request drops values set on the previous one, so set it first.
	 */
	public void setReq(QueryDevicesShareListReq req) {
		this.req = req;
	}

	public void setDevicesSn(String sn) {
		req.setDevice_sn(sn);
	}

	public void setSession(long session) {
		req.setSession(session);
	}

	public void setUserID(String userID) {
		req.setUser_id(userID);
	}

	public void setStartTime(long startTime) {
		req.setStartTime(startTime);
	}
	public void setEndTime(long endTime) {
		req.setEndTime(endTime);
	}
}

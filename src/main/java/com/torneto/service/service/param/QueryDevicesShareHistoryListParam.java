/*
 * Builds a device share history query by forwarding device serial, session, user id, time window
 * and car id into the wrapped request.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.QueryDevicesShareHistoryListReq;
import com.torneto.service.service.ServiceParam;

public class QueryDevicesShareHistoryListParam extends ServiceParam {

	private QueryDevicesShareHistoryListReq req = new QueryDevicesShareHistoryListReq();

	public QueryDevicesShareHistoryListReq getReq() {
		return req;
	}

	/**
	 * Replaces the request outright. Setters called earlier wrote into the old one, so call this
	 * before the individual setters.
	 */
	public void setReq(QueryDevicesShareHistoryListReq req) {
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
	public void setCar_id(String car_id){
		req.setCar_id(car_id);
	}
}

package com.torneto.service.net.msg.server;

/**
 * Rail request "getHistoryLocations" between start_at and end_at, as in SetDeviceRailReq.
 */
public class GetRailHistoryLocationReq extends RailDeviceGeneralReq {
	private String start_at;
	private String end_at;

	public void setStart_at(String start_at) {
		this.start_at = start_at;
	}

	public void setEnd_at(String end_at) {
		this.end_at = end_at;
	}
}

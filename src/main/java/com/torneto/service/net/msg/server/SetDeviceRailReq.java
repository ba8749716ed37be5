/*
 * Rail request that adds a method, a rail id, a rail type and start and end strings to the fields
 * inherited from RailDeviceGeneralReq. Every value stays a plain string with no parsing or checks,
 * so unset fields remain null.
 */
package com.torneto.service.net.msg.server;

public class SetDeviceRailReq extends RailDeviceGeneralReq {
	private String method;

	private String rail_id;

	private String rail_type;

	private String start_at;

	private String end_at;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getRail_id() {
		return rail_id;
	}

	public void setRail_id(String rail_id) {
		this.rail_id = rail_id;
	}

	public String getRail_type() {
		return rail_type;
	}

	public void setRail_type(String rail_type) {
		this.rail_type = rail_type;
	}

	public String getStart_at() {
		return start_at;
	}

	public void setStart_at(String start_at) {
		this.start_at = start_at;
	}

	public String getEnd_at() {
		return end_at;
	}

	public void setEnd_at(String end_at) {
		this.end_at = end_at;
	}

}

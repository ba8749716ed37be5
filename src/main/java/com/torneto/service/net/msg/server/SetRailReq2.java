package com.torneto.service.net.msg.server;

/**
 * Rail request "setRail" for a circle rail: radius and a "lat,lon" center.
 */
public class SetRailReq2 extends RailDeviceGeneralReq {
	private String rail_id;
	private String rail_name;
	private String radius;
	private String center;

	public void setRail_id(String rail_id) {
		this.rail_id = rail_id;
	}

	public void setRail_name(String rail_name) {
		this.rail_name = rail_name;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}

	public void setCenter(String center) {
		this.center = center;
	}
}

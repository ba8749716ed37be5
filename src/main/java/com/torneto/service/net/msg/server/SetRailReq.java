package com.torneto.service.net.msg.server;

import com.torneto.service.service.param.SetRailParam;
import java.util.List;

/**
 * Rail request "setRail" for a polygon rail given by its corner locations.
 */
public class SetRailReq extends RailDeviceGeneralReq {
	private String rail_id;
	private String rail_name;
	private List<SetRailParam.Location> location;

	public void setRail_id(String rail_id) {
		this.rail_id = rail_id;
	}

	public void setRail_name(String rail_name) {
		this.rail_name = rail_name;
	}

	public void setLocation(List<SetRailParam.Location> location) {
		this.location = location;
	}
}

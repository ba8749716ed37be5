/*
 * Rail request adding a warning switch value, kept as a string, to the inherited fields.
 */
package com.torneto.service.net.msg.server;

public class SetRailWarningSwitchReq extends RailDeviceGeneralReq {

	 
	private String warning_sw;

	 

	public String getWarning_sw() {
		return warning_sw;
	}

	public void setWarning_sw(String warning_sw) {
		this.warning_sw = warning_sw;
	}

	 
}

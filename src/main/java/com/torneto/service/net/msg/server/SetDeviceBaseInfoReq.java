package com.torneto.service.net.msg.server;

/**
 * Rail request "setDevice": name, state, machine type and remarks of a device.
 */
public class SetDeviceBaseInfoReq extends RailDeviceGeneralReq {
	private String device_name;
	private String device_state;
	private String device_machinetype;
	private String device_remarks;

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

	public void setDevice_state(String device_state) {
		this.device_state = device_state;
	}

	public void setDevice_machinetype(String device_machinetype) {
		this.device_machinetype = device_machinetype;
	}

	public void setDevice_remarks(String device_remarks) {
		this.device_remarks = device_remarks;
	}
}

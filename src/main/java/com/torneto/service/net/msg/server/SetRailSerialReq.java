/*
 * Rail request adding one machine serial string to the inherited fields. It is null until set.
 */
package com.torneto.service.net.msg.server;

public class SetRailSerialReq extends RailDeviceGeneralReq {

	 
	private String machine_serial;

	public String getMachine_serial() {
		return machine_serial;
	}

	public void setMachine_serial(String machine_serial) {
		this.machine_serial = machine_serial;
	}

	 
}

package com.torneto.service.net.msg.server;

/**
 * Rail request "setMachine": fleet, serial number, model and licence of car_id.
 */
public class SetMachineReq extends RailDeviceGeneralReq {
	private String motorcade_id;
	private String number;
	private String model;
	private String license;

	public void setMotorcade_id(String motorcade_id) {
		this.motorcade_id = motorcade_id;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setLicense(String license) {
		this.license = license;
	}
}

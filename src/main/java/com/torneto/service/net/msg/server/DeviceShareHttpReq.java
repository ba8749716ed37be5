package com.torneto.service.net.msg.server;

/**
 * Rail request "shareMachine" or "shareCancel" of car_id with the account in user.
 */
public class DeviceShareHttpReq extends RailDeviceGeneralReq {
	private String user;

	public void setUser(String user) {
		this.user = user;
	}
}

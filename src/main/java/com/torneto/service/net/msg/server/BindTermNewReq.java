package com.torneto.service.net.msg.server;

/**
 * Rail request "bindDevice": binds the device with this sn.
 */
public class BindTermNewReq extends RailDeviceGeneralReq {
	private String sn;

	public void setSn(String sn) {
		this.sn = sn;
	}
}

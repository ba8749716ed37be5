package com.torneto.service.net.msg.server;

/**
 * Rail request "unbind" for the device with this sn.
 */
public class UnBindTermReq extends RailDeviceGeneralReq {
	private String sn;

	public void setSn(String sn) {
		this.sn = sn;
	}
}

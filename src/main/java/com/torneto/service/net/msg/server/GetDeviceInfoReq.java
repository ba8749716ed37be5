package com.torneto.service.net.msg.server;

/**
 * Rail request "getDevice" for the device with this sn.
 */
public class GetDeviceInfoReq extends RailDeviceGeneralReq {
	private String sn;

	public void setSn(String sn) {
		this.sn = sn;
	}
}

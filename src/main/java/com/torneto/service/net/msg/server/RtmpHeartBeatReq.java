package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * Keeps the RTMP push of a terminal alive.
 */
public class RtmpHeartBeatReq extends ServerRequestMessage {

	@DefinitionOrder(order = 1)
	@VarStringAnnotation(length = 21)
	private String deviceName;

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}

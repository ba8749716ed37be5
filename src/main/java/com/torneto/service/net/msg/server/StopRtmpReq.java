package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * Stops the RTMP push of a terminal; answered by ServerGenRsp.
 */
public class StopRtmpReq extends ServerRequestMessage {

	@DefinitionOrder(order = 1)
	@VarStringAnnotation(length = 21)
	private String deviceName;

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}

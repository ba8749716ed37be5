package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * Starts the RTMP push of a terminal; answered by StartRtmpRsp.
 */
public class StartRtmpReq extends ServerRequestMessage {

	@DefinitionOrder(order = 1)
	@VarStringAnnotation(length = 21)
	private String deviceName;

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}

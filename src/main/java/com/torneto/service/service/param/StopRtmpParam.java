/*
 * Wraps one StopRtmpReq built in the constructor; setDeviceName writes into it and getReq hands
 * out that same object.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.StopRtmpReq;
import com.torneto.service.service.ServiceParam;

public class StopRtmpParam extends ServiceParam {
	
	private StopRtmpReq req;
	
	public StopRtmpParam() {
		req = new StopRtmpReq();
	}
	
	public StopRtmpReq getReq() {
		return req;
	}
	
	public void setDeviceName(String deviceName) {
		req.setDeviceName(deviceName);
	}
	
	
}

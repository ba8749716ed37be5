/*
 * Carries a DeviceShareData set by the caller, null until then, next to the inherited result
 * state.
 */
package com.torneto.service.service.result;

import com.torneto.service.service.ServerMessageResult;
import com.torneto.service.service.data.DeviceShareData;

public class QueryDevicesShareListResult extends ServerMessageResult {
	
	private DeviceShareData deviceShareData;

	public DeviceShareData getDeviceShareData() {
		return deviceShareData;
	}

	public void setDeviceShareData(DeviceShareData deviceShareData) {
		this.deviceShareData = deviceShareData;
	}
}

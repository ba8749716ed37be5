/*
 * Carries a DeviceShareHistoryData set by the caller, null until then, next to the inherited
 * ServerMessageResult state.
 */
package com.torneto.service.service.result;

import com.torneto.service.service.ServerMessageResult;
import com.torneto.service.service.data.DeviceShareHistoryData;

public class QueryDevicesShareHistoryListResult extends ServerMessageResult {

	private DeviceShareHistoryData deviceShareHistoryData;

	public DeviceShareHistoryData getDeviceShareHistoryData() {
		return deviceShareHistoryData;
	}

	public void setDeviceShareHistoryData(
			DeviceShareHistoryData deviceShareHistoryData) {
		this.deviceShareHistoryData = deviceShareHistoryData;
	}
	
}

/*
 * HTTP JSON request for the device-sharing history, set to a fixed type code.
 */
package com.torneto.service.net.msg.server;

public class QueryDevicesShareHistoryListReq extends HttpJsonRequestMessage {
	
	
	private static final String reqType = "LSGX";
	
	public QueryDevicesShareHistoryListReq() {
		setRequest_type(reqType);
	}

}

/*
 * HTTP JSON request for the device share list, set to a fixed type code.
 */
package com.torneto.service.net.msg.server;

public class QueryDevicesShareListReq extends HttpJsonRequestMessage {

	private static final String reqType = "GXLB";
	
	public QueryDevicesShareListReq() {
		setRequest_type(reqType);
	}
	
}

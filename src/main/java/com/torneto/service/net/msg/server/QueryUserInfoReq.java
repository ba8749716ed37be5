/*
 * HTTP JSON user-info request, tagged with a fixed type code.
 */
package com.torneto.service.net.msg.server;

public class QueryUserInfoReq extends HttpJsonRequestMessage {

	private static final String reqType = "YHXQ";
	
	public QueryUserInfoReq() {
		setRequest_type(reqType);
	}
	
}

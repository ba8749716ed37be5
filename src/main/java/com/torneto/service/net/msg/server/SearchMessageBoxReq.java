package com.torneto.service.net.msg.server;

/**
 * Constructor fixes the request type to reqType; no other fields are added.
 */
public class SearchMessageBoxReq extends HttpJsonRequestMessage {

	private static final String reqType = "XXHZ";
	
	public SearchMessageBoxReq() {
		setRequest_type(reqType);
	}
}

package com.torneto.service.net.msg.server;

/**
 * Constructor fixes the request type to reqType; no other fields are added.
 */
public class SearchUnreadReq extends HttpJsonRequestMessage {

	private static final String reqType = "XXZL";
	
	public SearchUnreadReq() {
		setRequest_type(reqType);
	}
}

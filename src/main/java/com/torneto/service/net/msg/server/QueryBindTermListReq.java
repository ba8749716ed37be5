/*
 * HTTP JSON request for the bound terminal list, with a fixed type code and the user group.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.service.Service;
import com.torneto.service.service.UserType;

public class QueryBindTermListReq extends HttpJsonRequestMessage {

	private static final String reqType = "YHSB";

	private int user_group;

	/**
	 * user_group is captured from the Service singleton once, here, and has no setter.
	 */
	public QueryBindTermListReq() {
		user_group = UserType.toInt(Service.getInstance().getUserType());
		setRequest_type(reqType);
	}
	
	
	public int getUser_group() {
		return user_group;
	}
	

}

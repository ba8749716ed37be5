/*
 * Request whose constructor fixes the request type to the constant SZYD.
 */
package com.torneto.service.net.msg.server;

/**
 * @describe 消息查阅
 */
public class SetMessageReadedReq extends HttpJsonRequestMessage {

	private static final String reqType = "SZYD";

	public SetMessageReadedReq() {
		setRequest_type(reqType);
	}
}

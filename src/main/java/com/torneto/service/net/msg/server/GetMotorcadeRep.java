/*
 * Request with user, session and request type. setSession(42) stores "42", and getSession parses
 * it back, throwing NumberFormatException if it was never set.
 */
package com.torneto.service.net.msg.server;

public class GetMotorcadeRep extends  HttpRequestMessage{
	private String user_id;
	private String session;
	private String request_type;
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public long getSession() {
		return Long.parseLong(session);
	}
	public void setSession(long session) {
		this.session = session+"";
	}
	public String getRequest_type() {
		return request_type;
	}
	public void setRequest_type(String request_type) {
		this.request_type = request_type;
	}
	
	
}

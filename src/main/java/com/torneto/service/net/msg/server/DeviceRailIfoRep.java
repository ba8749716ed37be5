/*
 * Request holding car, user, session, request type and a time range, all as Strings, plus a nested
 * HttpJsonRequestExt. Times and session go through long-to-String setters and String-to-long
 * getters. car_id, user_id, request_type and ext_data are stored as given.
 */
package com.torneto.service.net.msg.server;

public class DeviceRailIfoRep extends HttpRequestMessage {
	private String car_id;	
	private String user_id;
	private String session;
	private String request_type;
	private String starttime;
	private String endtime;
	private HttpJsonRequestExt ext_data;
	public HttpJsonRequestExt getExt_data() {
		return ext_data;
	}
	public void setExt_data(HttpJsonRequestExt ext_data) {
		this.ext_data = ext_data;
	}	
	
	/**
	 * Stores the decimal text, so 1500 becomes "1500", and getStartTime parses it back to 1500.
	 */
	public void setStartTime(long startTime){
		this.starttime=startTime+"";
	}   
	
	/**
	 * Long.parseLong throws NumberFormatException while starttime is still null, so call the
	 * setter first; the same holds for endtime and session.
	 */
	public long getStartTime(){
		return Long.parseLong(starttime);
	}
	
	public void setEndTime(long endTime){
		this.endtime=endTime+"";
	}   
	
	public long getEndTime(){
		return Long.parseLong(endtime);
	}
	
	public String getCar_id() {
		return car_id;
	}
	public void setCar_id(String car_id) {
		this.car_id = car_id;
	}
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

/*
 * Generic HTTP JSON request carrying identifiers, a session, a request type, a time range and
 * nested ext_data. Session and times are kept as decimal Strings and parsed on read. Their getters
 * therefore throw NumberFormatException until the matching setter has run; setStartTime(100)
 * followed by getStartTime() returns 100.
 */
package com.torneto.service.net.msg.server;

public class HttpJsonRequestMessage extends HttpRequestMessage {
	private String car_id;	
	private String device_sn;
	private String user_id;
	private String session;
	private String request_type;
	private String starttime;
	private String endtime;
	private HttpJsonRequestExt ext_data;
	public String getCar_id() {
		return car_id;
	}
	/**
	 * The parameter is named device_sn, but the value is stored in car_id.
	 */
	public void setCar_id(String device_sn) {
		this.car_id = device_sn;
	}
	public HttpJsonRequestExt getExt_data() {
		return ext_data;
	}
	public void setExt_data(HttpJsonRequestExt ext_data) {
		this.ext_data = ext_data;
	}	
	
	public void setStartTime(long startTime){
		this.starttime=startTime+"";
	}   
	
	public long getStartTime(){
		return Long.parseLong(starttime);
	}
	
	public void setEndTime(long endTime){
		this.endtime=endTime+"";
	}   
	
	public long getEndTime(){
		return Long.parseLong(endtime);
	}
	
	/**
	 * Both device_sn accessors read and write car_id, so they share one value with the car_id
	 * accessors: setDevice_sn("A1") makes getCar_id() return "A1".
	 */
	public String getDevice_sn() {
		return car_id;
	}
	public void setDevice_sn(String device_sn) {
		this.car_id = device_sn;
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

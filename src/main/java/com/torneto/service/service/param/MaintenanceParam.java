/*
 * Builds a maintenance request by forwarding each setter to the wrapped MaintainReq, which the
 * caller then takes from getReq.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.MaintainReq;
import com.torneto.service.service.ServiceParam;

import java.util.List;

public class MaintenanceParam extends ServiceParam {

	private String request_type = "addMaintain";
	/**
	 * Package-private and replaceable through setReq. Every setter writes into whichever request
	 * is current, so values set before setReq are not carried over to the new one.
	 */
	MaintainReq req = new MaintainReq();
	
	public String getRequest_type() {
		return request_type;
	}

	/**
	 * Writes the type onto the wrapped request. getRequest_type reads the separate request_type
	 * field, which starts as addMaintain.
	 */
	public void setRequest_type(String request_type){
		req.setRequest_type(request_type);
	}

	public MaintainReq getReq() {
		return req;
	}

	public void setReq(MaintainReq req) {
		this.req = req;
	}


	public void setUser(String user) {
		req.setUserName(user);
	}

	public void setSession(long session) {
		req.setSession(session);
	}

	public void setUser_id(String user_id) {
		req.setUser_id(user_id); 
	}

	public void setId(String id) {
		req.setId(id); 
	}

	public void setOperator(String operator) {
		req.setOperator(operator); 
	}

	public void setOperator_at(String operator_at) {
		req.setOperator_at(operator_at); 
	}

	public void setContent(String content) {
		req.setContent(content); 
	}

	public void setReason(String reason) {
		req.setReason(reason); 
	}

	public void setFile(List<String> file) {
		req.setFile(file);
	}
	
	public void setHour(double hour) {
		req.setHour(hour);
	}

}

/*
 * Builds an unbind request: user id, session, car id and serial number go into an UnBindTermReq.
 * The reset flag stays on this param object and is not copied into the request, so callers must
 * read it with isReset.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.UnBindTermReq;
import com.torneto.service.service.ServiceParam;

public class UnBindTermParam extends ServiceParam {

	/** 解绑时请求参数 */
	private UnBindTermReq bindTermReq;

	/**
	 * getRequest_type returns this fixed value whatever setRequestType has written into the
	 * request.
	 */
	private final String request_type = "unbind";

	private boolean isReset = false;

	public UnBindTermParam() {
		bindTermReq = new UnBindTermReq();
	}

	public UnBindTermReq getReq() {
		return bindTermReq;
	}

	/**
	 * Writes into the request only; the constant above is not changed by this call.
	 */
	public void setRequestType(String request_type) {
		bindTermReq.setRequest_type(request_type);
	}

	public boolean isReset() {
		return isReset;
	}

	/** 标记是否同时重置终端 */
	public void setReset(boolean isReset) {
		this.isReset = isReset;
	}

	/** 仅读 */
	public String getRequest_type() {
		return request_type;
	}

	public void setUserID(String userID) {
		bindTermReq.setUser_id(userID);
	}

	public void setSession(long session) {
		bindTermReq.setSession(session);
	}

	public void setCar_id(String car_id) {
		bindTermReq.setCar_id(car_id);
	}

	public void setSn(String sn) {
		bindTermReq.setSn(sn);
	}

}

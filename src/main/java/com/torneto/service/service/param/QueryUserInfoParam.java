/*
 * Builds a user info query from session, user id, time window and optional extension data, all
 * held in the wrapped request.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.HttpJsonRequestExt;
import com.torneto.service.net.msg.server.QueryUserInfoReq;
import com.torneto.service.service.ServiceParam;

public class QueryUserInfoParam extends ServiceParam{
	QueryUserInfoReq req = new QueryUserInfoReq();

	public QueryUserInfoReq getReq() {
		return req;
	}
	
	
	public void setReq(QueryUserInfoReq req) {
		this.req = req;
	}


	public void setSession(long session) {
		req.setSession(session);
	}

	public void setUserID(String userID) {
		req.setUser_id(userID);
	}
	
	public void setStartTime(long startTime){
		req.setStartTime(startTime);
	}
	
	public void setEndTime(long endTime){
		req.setEndTime(endTime);
	}
	
	public void setExt_data(HttpJsonRequestExt ext_data){
		req.setExt_data(ext_data);
	}
	/**
	 * Does nothing while the request has no extension data, so call setExt_data first; the account
	 * is then written into that extension object.
	 */
	public void setUserAccount(String account){
		if(req.getExt_data()!=null){
			req.getExt_data().setUserAccount(account);
		}
	}
}

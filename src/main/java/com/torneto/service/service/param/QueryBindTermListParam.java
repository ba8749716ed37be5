/*
 * Wraps a bound-terminal list query; setSession and setUserID fill the request's session and
 * user_id fields, which getReq then exposes.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.QueryBindTermListReq;
import com.torneto.service.service.ServiceParam;

public class QueryBindTermListParam extends ServiceParam{
	private QueryBindTermListReq req = new QueryBindTermListReq();

	public QueryBindTermListReq getReq() {
		return req;
	}
	
	public void setSession(long session){
		req.setSession(session);
	}
	
	public void setUserID(String userID){
		req.setUser_id(userID);
	}
}

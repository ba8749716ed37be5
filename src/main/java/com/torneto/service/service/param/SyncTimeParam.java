/*
 * Builds a time-sync request whose time defaults to the moment this object is constructed; setDate
 * can replace it before getReq hands the request out.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.term.SyncTimeReq;
import com.torneto.service.net.type.SimpleTime;
import com.torneto.service.service.ServiceParam;

import java.util.Date;

public class SyncTimeParam extends ServiceParam {
	
	private SyncTimeReq req;
	
	public SyncTimeParam() {
		req = new SyncTimeReq();
		// Fills the time at once, so a caller that never calls setDate still sends the current
		// time.
		setDate(new Date());
	}
	
	public void setDate(Date date) {
		req.setTime(SimpleTime.fromDate(date));
	}
	
	public SyncTimeReq getReq() {
		return req;
	}
	
}

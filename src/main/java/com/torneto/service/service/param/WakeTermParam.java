/*
 * Wraps a WakeTermReq naming the terminal to wake. The timeout is kept only on this param, so
 * callers read it with getTimeout rather than from the request.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.WakeTermReq;
import com.torneto.service.service.ServiceParam;

public class WakeTermParam extends ServiceParam {
	
	private WakeTermReq req;
	
	private long timeout;
	
	public WakeTermParam() {
		req = new WakeTermReq();
	}
	
	/**
	 * 唤醒终端超时时间
	 *
	 * @param timeout 默认0
	 */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}
	
	public long getTimeout() {
		return timeout;
	}
	
	public void setTermName(String termName) {
		req.setTermName(termName);
	}
	
	/**
	 * Reads back from the request, so it reflects the latest setTermName.
	 */
	public String getTermName() {
		return req.getTermName();
	}
	
	public WakeTermReq getReq() {
		return req;
	}
}

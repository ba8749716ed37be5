/*
 * Wraps a sleep-time change request; setTimeBeforeSleep passes the byte straight through, so
 * values are limited to the byte range -128 to 127.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.term.ModifySleepTimeReq;
import com.torneto.service.service.ServiceParam;

public class ModifySleepTimeParam extends ServiceParam {

	private ModifySleepTimeReq req =
			new ModifySleepTimeReq();
	
	public ModifySleepTimeReq getReq() {
		return req;
	}
	
	public void setTimeBeforeSleep(byte time){
		req.setTimeBeforeSleep(time);
	}
}

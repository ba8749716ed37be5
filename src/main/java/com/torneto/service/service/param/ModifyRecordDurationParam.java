/*
 * Wraps a record-duration change request; setDuration copies the int duration in unchanged, with
 * no range check, for the caller to take via getReq.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.term.ModifyRecordDurationReq;
import com.torneto.service.service.ServiceParam;

public class ModifyRecordDurationParam extends ServiceParam {
	private ModifyRecordDurationReq req =
		new ModifyRecordDurationReq();

	public ModifyRecordDurationReq getReq() {
		return req;
	}
	
	public void setDuration(int duration) {
		req.setDuration(duration);
	}
}

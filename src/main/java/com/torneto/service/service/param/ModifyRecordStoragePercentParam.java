package com.torneto.service.service.param;

import com.torneto.service.net.msg.term.ModifyRecordStoragePercentReq;
import com.torneto.service.service.ServiceParam;

public class ModifyRecordStoragePercentParam extends ServiceParam {
	private ModifyRecordStoragePercentReq req =
		new ModifyRecordStoragePercentReq();

	public ModifyRecordStoragePercentReq getReq() {
		return req;
	}
	
	/**
	 * The stored event percentage is the complement of the given percentage.
	 * @param percent
	 */
	public void setPercent(int percent) {
		req.setEventPercent((byte) (100 - percent));
	}
}

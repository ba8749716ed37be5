/*
 * Maps result bytes 0, 1 and 2 to fixed descriptions; every other value takes ServiceResult's
 * description.
 */
package com.torneto.service.service.result;

import com.torneto.service.service.ServiceResult;

public class MatchRCResult extends ServiceResult {

	public static final byte OK = 0;
	public static final byte FAIL = 1;
	public static final byte WAIT_NOTIFY_TIMEOUT = 2;

	@Override
	public String getResultDescription() {
		String des = "undefine";
		switch (getResult()) {
		case OK:
			des = "Ok";
			break;
		case FAIL:
			des = "FAIL";
		
			break;
		case WAIT_NOTIFY_TIMEOUT:
			des = "wait notification timeout";
			break;
		default:
			// Any value outside 0–2 is described by ServiceResult.
			des = super.getResultDescription();
			break;
		}
		return des;
	}
	
}

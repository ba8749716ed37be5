/*
 * Holds a byte status and turns it into text through getResultDescription; the constants name the
 * codes that method recognizes.
 */
package com.torneto.service.service.result;

import com.torneto.service.service.ServiceResult;

public class StartMonitorResult extends ServiceResult {

	public static final byte OK = 0;

	public static final byte GET_MEDIA_FMT_FAIL = 1;
	public static final byte FAIL = 10;

	/**
	 * Has no initializer, so it starts at 0 and reports OK with the description ok until setResult
	 * is called.
	 */
	private byte result;
	
	@Override
	public void setResult(byte result) {
		this.result = result;
	}

	@Override
	public byte getResult() {
		return result;
	}

	@Override
	public String getResultDescription() {
		String str;

		switch (result) {
		case OK:
			str = "ok";
			break;

		case GET_MEDIA_FMT_FAIL:
			str = "get media format fail";
			break;

		case FAIL:
			str = "fail";
			break;

		// -2 and -1 are matched as byte values; any unlisted value, such as 5, falls through to
		// undefine.
		case -2:
			str = "system error";
			break;

		case -1:
			str = "no response";
			break;

		default:
			str = "undefine";
			break;
		}
		return str;
	}

}

/*
 * Maps the TF-card format result codes 0 to 3 to readable text and leaves any other code to the
 * base class description.
 */
package com.torneto.service.service.result;

import com.torneto.service.service.ServiceResult;

public class FormatTFCardResult extends ServiceResult {
	
	public static final byte OK = 0;
	public static final byte TF_CARD_NOT_EXIST = 1;
	public static final byte WAIT_NOTIFY_TIMEOUT = 2;
	public static final byte FAIL = 3;

	@Override
	public String getResultDescription() {
		String desc;
		switch (getResult()) {
			case OK:
				desc = "ok";
				break;
			case TF_CARD_NOT_EXIST:
				desc = "TF card not exist";
				break;
			case WAIT_NOTIFY_TIMEOUT:
				desc = "wait notify timeout";
				break;
			case FAIL:
				desc = "fail";
				break;
			// Codes outside 0 to 3, for example -1, get the inherited description.
			default:
				desc = super.getResultDescription();
				break;
		}
		return desc;
	}
}

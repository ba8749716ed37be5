/*
 * Once a PhoneRegistRsp is set, the result is its code plus 20, mapping 0–3 onto the four RET_
 * constants. Example: code 3 becomes 23, verify code invalid.
 */
package com.torneto.service.service.result;

import com.torneto.service.net.msg.server.PhoneRegistRsp;
import com.torneto.service.service.ServerMessageResult;

public class RegisterResult extends ServerMessageResult {
	public static final byte RET_OK = 20;
	public static final byte RET_USER_ALREADY_EXIST = 21;
	public static final byte RET_VERIFY_CODE_ERROR = 22;
	public static final byte RET_VERIFY_CODE_INVALID = 23;

	private PhoneRegistRsp phoneRegisterRsp;

	public void setPhoneRegisterRsp(PhoneRegistRsp phoneRegisterRsp) {
		this.phoneRegisterRsp = phoneRegisterRsp;
	}

	@Override
	public byte getResult() {
		return phoneRegisterRsp != null ? (byte)(phoneRegisterRsp.getResult() + 20) : super.getResult();
	}

	@Override
	public String getResultDescription() {
		String des = "undefine"; 
		// With an rsp set, a shifted value outside 20–23 stays undefine and is not passed to the
		// parent. Without one, the parent describes it.
		if (phoneRegisterRsp != null) {
			switch (getResult()) {
			case RET_OK:
				des = "ok";
				break;
			case RET_USER_ALREADY_EXIST:
				des = "user already exist";
				break;

			case RET_VERIFY_CODE_ERROR:
				des = "verify code error";
				break;
			case RET_VERIFY_CODE_INVALID:
				des = "verify code invalid";
				break;
			}
		}else {
			des = super.getResultDescription();
		}
		return des;
	}
}

/*
 * Once a ModifyPasswordRsp is set, the result is its code plus 20, so codes 0, 1 and 2 land on OK,
 * OLD_PASSWORD_OR_VERIFY_CODE_ERROR and VERIFY_CODE_INVALID. With no rsp, ServerMessageResult
 * supplies both the result and the description.
 */
package com.torneto.service.service.result;

import com.torneto.service.net.msg.server.ModifyPasswordRsp;
import com.torneto.service.service.ServerMessageResult;

public class ModifyPasswordResult extends ServerMessageResult {
	
	public static final byte OK = 20;
	public static final byte OLD_PASSWORD_OR_VERIFY_CODE_ERROR = 21;
	public static final byte VERIFY_CODE_INVALID = 22;
	private ModifyPasswordRsp rsp;
	
	public void setRsp(ModifyPasswordRsp rsp) {
		this.rsp = rsp;
	}
	
	@Override
	public byte getResult() {
		// Example: rsp code 1 becomes 21, described as old password error.
		return rsp!= null ? (byte)(rsp.getResult() + 20) : super.getResult();
	}
	
	@Override
	public String getResultDescription() {
		String des = "undefine";
		switch (getResult()) {
		case OK:
			des = "ok";
			break;
		case OLD_PASSWORD_OR_VERIFY_CODE_ERROR:
			des = "old password error";
			break;
			
		case VERIFY_CODE_INVALID:
			des = "verify code invalid";
			break;
		default:
			des = super.getResultDescription();
			break;
		}
		return des;
	}
}

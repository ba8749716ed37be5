/*
 * Prepares a password change request whose authentication mode is fixed by the constructor;
 * setters then fill the remaining fields.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.ModifyPasswordReq;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceParam;

public class ModifyPasswordParam extends ServiceParam {
	private ModifyPasswordReq req = 
			new ModifyPasswordReq();
	
	/**
	 * With authByOldPassword true, auth type is 1, the verify code is blanked and the user name
	 * comes from the current Service user data, which must already exist. Otherwise auth type is 0
	 * and the old password is blanked.
	 */
	public ModifyPasswordParam(boolean authByOldPassword) {
		if (authByOldPassword) {
			req.setAuthType((byte)1);
			setVerifyCode("");
			setUserName(Service.getInstance().getUserData().getUserName());
		} else {
			req.setAuthType((byte)0);
			setOldPassword("");
		}
	}
	
	public ModifyPasswordReq getReq() {
		return req;
	}
	
	public void setOldPassword(String password) {
		req.setOldPswd(password);
	}
	
	public void setNewPassword(String password) {
		req.setNewPswd(password);
	}
	
	public String getNewPassword() {
		return req.getNewPswd();
	}

	public void setVerifyCode(String verifyCode) {
		req.setVerifyCode(verifyCode);
	}
	
	public void setUserName(String userName) {
		req.setUserName(userName);
	}
}

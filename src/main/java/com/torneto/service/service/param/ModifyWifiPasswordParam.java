/*
 * Wraps a Wi-Fi password change request in which only the password varies per call.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.term.ModifyWifiPasswordReq;
import com.torneto.service.service.ServiceParam;

public class ModifyWifiPasswordParam extends ServiceParam {
	private ModifyWifiPasswordReq req =
			new ModifyWifiPasswordReq();
	
	/**
	 * Auth type 2 and encrypt arithmetic 0 are fixed here for every instance, and no setter
	 * changes them.
	 */
	public ModifyWifiPasswordParam() {
		req.setAuthType((byte)2);
		req.setEncryptArithmetic((byte)0);
	}
	
	public ModifyWifiPasswordReq getReq() {
		return req;
	}
	
	public void setPassword(String password) {
		req.setPassword(password);
	}
}

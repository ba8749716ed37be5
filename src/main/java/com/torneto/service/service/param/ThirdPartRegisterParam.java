/*
 * Gathers account, verification code, group and third-party identity fields into one
 * ThirdPartRegisterReq; the constructor creates it, every setter forwards to it, and setReq can
 * swap it for another.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.ThirdPartRegisterReq;
import com.torneto.service.service.ServiceParam;

public class ThirdPartRegisterParam extends ServiceParam {

	ThirdPartRegisterReq req;

	public ThirdPartRegisterParam() {
		req = new ThirdPartRegisterReq();
	}

	public ThirdPartRegisterReq getReq() {
		return req;
	}

	/**
	 * After a swap the old object is detached: setters called afterwards fill only the new
	 * request, and getReq returns the new one.
	 */
	public void setReq(ThirdPartRegisterReq req) {
		this.req = req;
	}

	public void setUsername(String username) {
		this.req.setUsername(username);
	}

	public void setPassword(String password) {
		req.setPassword(password);
	}

	public void setNickname(String nickname) {
		req.setNickname(nickname);
	}

	public void setMessageCode(String code) {
		req.setMessageCode(code);
	}

	public void setGroupId(int groupId) {
		req.setGroupId(groupId);
	}

	public void setType(byte type) {
		req.setType(type);
	}

	public void setLength(short length) {
		req.setLength(length);
	}

	public void setUid(String uid) {
		req.setUid(uid);
	}

}

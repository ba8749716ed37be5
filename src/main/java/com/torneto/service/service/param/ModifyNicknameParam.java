/*
 * Wraps a nickname change request; setNickname and getNickName both go through the request, so the
 * request is the only copy of the nickname.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.ModifyNicknameReq;
import com.torneto.service.service.ServiceParam;

public class ModifyNicknameParam extends ServiceParam {
	private ModifyNicknameReq req =
		new ModifyNicknameReq();

	public ModifyNicknameReq getReq() {
		return req;
	}
	
	public void setNickname(String nickname) {
		req.setNickname(nickname);
	}
	
	public String getNickName() {
		return req.getNickname();
	}
}

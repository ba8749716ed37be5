/*
 * Performs a third-party login by sending the caller's request through sendRequestUnLogin rather
 * than sendRequest, then copies the result code, session id and phone number from the reply into
 * the result.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.ThirdPartLoginRsp;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.ThirdPartLoginParam;
import com.torneto.service.service.result.ThirdPartLoginResult;

public class ThirdPartLoginAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		ServerClient serverClient = getServerClient();
		ThirdPartLoginParam param = (ThirdPartLoginParam) getServiceParam();
		ThirdPartLoginResult result = new ThirdPartLoginResult();
		MPlanetMessage rsp = serverClient.sendRequestUnLogin(param.getReq());
		if (rsp instanceof ThirdPartLoginRsp) {
			result.setResult(((ThirdPartLoginRsp)rsp).getResultCode());
			// The reply's id field becomes the result's session id.
			result.setSessionId(((ThirdPartLoginRsp)rsp).getId());
			result.setTel(((ThirdPartLoginRsp)rsp).getTel());
		}
		return result;
	}

}

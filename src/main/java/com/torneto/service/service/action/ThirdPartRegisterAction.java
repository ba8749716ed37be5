/*
 * Registers a third-party account by sending the caller's request through sendRequestUnLogin, the
 * same path the third-party login uses, and copies the reply's result code into the result.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.ThirdPartRegisterRsp;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.ThirdPartRegisterParam;
import com.torneto.service.service.result.ThirdPartRegisterResult;

public class ThirdPartRegisterAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		ServerClient serverClient = getServerClient();
		ThirdPartRegisterParam param = (ThirdPartRegisterParam) getServiceParam();
		ThirdPartRegisterResult result = new ThirdPartRegisterResult();
		MPlanetMessage rsp = serverClient.sendRequestUnLogin(param.getReq());
		// Other reply types, or no reply, leave the result at its defaults.
		if (rsp instanceof ThirdPartRegisterRsp) {
			result.setResult(((ThirdPartRegisterRsp)rsp).getResultCode());
		}
		return result;
	}

}

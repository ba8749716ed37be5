/*
 * Sends the caller's third-party bind request to the server through sendRequest and copies the
 * reply's result code into the result.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.ThirdPartBindRsp;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.ThirdPartBindParam;
import com.torneto.service.service.result.ThirdPartBindResult;

public class ThirdPartBindAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		ServerClient serverClient = getServerClient();
		ThirdPartBindParam param = (ThirdPartBindParam) getServiceParam();
		ThirdPartBindResult result = new ThirdPartBindResult();
		MPlanetMessage rsp = serverClient.sendRequest(param.getReq());
		// Only a ThirdPartBindRsp is read; any other reply, or none, leaves the result at its
		// defaults.
		if (rsp instanceof ThirdPartBindRsp) {
			result.setResult(((ThirdPartBindRsp)rsp).getResultCode());
		}
		return result;
	}

}

/*
 * Sends the request held in GetTermVersionParam to the server and wraps the reply in a
 * GetTermVersionResult.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.ServerGenRsp;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.GetTermVersionParam;
import com.torneto.service.service.result.GetTermVersionResult;

public class GetTermVersionAction extends ServiceAction  {

	public GetTermVersionAction() {
	}

	@Override
	public ServiceResult doAction() {
		ServerClient serverClient = getServerClient();
		GetTermVersionResult result = new GetTermVersionResult();
		GetTermVersionParam param = (GetTermVersionParam)getServiceParam();
		MPlanetMessage rsp = serverClient.sendRequest(param.getReq());

		// Only a ServerGenRsp is stored; any other reply, null included, returns the result with
		// nothing set.
		if (rsp instanceof ServerGenRsp) {
			result.setServerGenRsp((ServerGenRsp)rsp);
		}
		return result;
	}

}

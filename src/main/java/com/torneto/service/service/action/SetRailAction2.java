package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.SetRailParam2;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.util.Logger;

/**
 * Same flow as SetRailAction, but posts to an empty URL and logs through Logger.
 */
public class SetRailAction2 extends ServiceAction {
	@Override
	public ServiceResult doAction() {
		ServerClient serverClient = getServerClient();
		SetRailParam2 param = (SetRailParam2) getServiceParam();
		param.setSession(serverClient.getSessionID());

		MPlanetMessage rsp = null;
		GeneralRailHttpResult result = new GeneralRailHttpResult();
		if (param.getReq() != null) {
			rsp = serverClient.sendRailHttpMessage4json("",
					param.getReq());
		}

		if (rsp != null && rsp instanceof HttpResponseMessage) {
			HttpResponseMessage getRsp = (HttpResponseMessage) rsp;
			Logger.verbose(" 添加围栏结果 " + getRsp.getResponseContent().toString());
		} else {
			Logger.verbose(" 添加围栏结果 rsp = null");
		}

		// The raw response is passed on as is; a null request or no reply hands over null.
		result.setResultCode(rsp);
		return result;
	}
}

package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.SetRailWarningSwitchParam;
import com.torneto.service.service.result.GeneralRailHttpResult;

/**
 * Toggles rail warnings over the rail channel with an empty URL.
 */
public class SetRailWarningSwitchAction extends ServiceAction {
	@Override
	public ServiceResult doAction() {
		ServerClient serverClient = getServerClient();
		SetRailWarningSwitchParam param = (SetRailWarningSwitchParam) getServiceParam();
		param.setSession(serverClient.getSessionID());

		MPlanetMessage rsp = null;
		GeneralRailHttpResult result = new GeneralRailHttpResult();
		if (param.getReq() != null) {
			rsp = serverClient.sendRailHttpMessage4json("",
					param.getReq());
		}
		// The result derives its code from the raw response; null means nothing was sent or no
		// reply came.
		result.setResultCode(rsp);
		return result;
	}
}

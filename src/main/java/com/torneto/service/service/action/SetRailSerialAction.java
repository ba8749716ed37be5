package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.SetRailSerialParam;
import com.torneto.service.service.result.GeneralRailHttpResult;

/**
 * Sets a rail serial through the configured rail URL, with no parsing of its own.
 */
public class SetRailSerialAction extends ServiceAction {
	@Override
	public ServiceResult doAction() {
		ServerClient serverClient = getServerClient();
		SetRailSerialParam param = (SetRailSerialParam) getServiceParam();
		param.setSession(serverClient.getSessionID());

		MPlanetMessage rsp = null;
		GeneralRailHttpResult result = new GeneralRailHttpResult();
		if (param.getReq() != null) {
			rsp = serverClient.sendRailHttpMessage4json(
					Service.getInstance().getConfigurationManager()
							.getConfiguartion().getRail_url(), param.getReq());
		}
		// When getReq() is null nothing is sent and null is passed on.
		result.setResultCode(rsp);
		return result;
	}
}

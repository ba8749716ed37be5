package com.torneto.service.service.action;

import android.util.Log;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.SetRailParam;
import com.torneto.service.service.result.GeneralRailHttpResult;

/**
 * Adds a rail through the configured rail URL; the reply is only logged here, not parsed.
 */
public class SetRailAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		ServerClient serverClient = getServerClient();
		SetRailParam param = (SetRailParam) getServiceParam();
		param.setSession(serverClient.getSessionID());

		MPlanetMessage rsp = null;
		GeneralRailHttpResult result = new GeneralRailHttpResult();
		if (param.getReq() != null) {

			rsp = serverClient.sendRailHttpMessage4json(
					Service.getInstance().getConfigurationManager()
							.getConfiguartion().getRail_url(), param.getReq());
			// 通过 HTTP 方式获取 Server 响应
		}

		if (rsp != null && rsp instanceof HttpResponseMessage) {
			HttpResponseMessage getRsp = (HttpResponseMessage) rsp;
			Log.d("HTTP 添加围栏结果 ", getRsp.getResponseContent().toString());
		} else {
			Log.d("HTTP 添加围栏结果 ", "rsp = null");
		}

		// The raw response, null included, is handed to the result, which derives the code itself.
		result.setResultCode(rsp);
		return result;
	}
}

package com.torneto.service.service.action;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.SetMessageReadedParam;
import com.torneto.service.service.result.SetMessageReadedResult;

/**
 * Marks messages as read over the plain HTTP channel.
 */
public class SetMessageReadedAction extends ServiceAction {
	@Override
	public ServiceResult doAction() {
		ServerClient serverClient = getServerClient();
		SetMessageReadedParam param = (SetMessageReadedParam) getServiceParam();
		// The session ID is set on the param before its request is read and sent.
		param.setSession(serverClient.getSessionID());

		SetMessageReadedResult result = new SetMessageReadedResult();
		MPlanetMessage rsp = null;
		if (param.getReq() != null) {
			rsp = serverClient.sendHttpMessage4json("", param.getReq());
			// 通过 HTTP 方式获取 Server 响应
		}

		if (rsp != null && rsp instanceof HttpResponseMessage) {
			HttpResponseMessage getRsp = (HttpResponseMessage) rsp;
			try {
				Gson gson = new Gson();
				JsonObject jsonObject = gson.fromJson(
						getRsp.getResponseContent(), JsonObject.class);

				if (jsonObject.has("code")
						&& jsonObject.get("code") != null
						&& jsonObject.get("code").toString().equals("0")) {
					// 0 is written only for a numeric code 0; any other reply, a parse error or no
					// response leaves the result's own default.
					result.setResult((byte) 0);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}
}

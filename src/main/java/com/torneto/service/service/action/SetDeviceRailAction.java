package com.torneto.service.service.action;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.SetDeviceRailParam;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.util.Logger;

/**
 * Posts a device rail setting and maps the reply into a GeneralRailHttpResult.
 */
public class SetDeviceRailAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		ServerClient serverClient = getServerClient();
		SetDeviceRailParam param = (SetDeviceRailParam) getServiceParam();
		param.setSession(serverClient.getSessionID());

		MPlanetMessage rsp = null;
		GeneralRailHttpResult result = new GeneralRailHttpResult();
		if (param.getReq() != null) {

			rsp = serverClient.sendRailHttpMessage4json("",
					param.getReq());
			// 通过 HTTP 方式获取 Server 响应
		}

		if (rsp != null && rsp instanceof HttpResponseMessage) {
			HttpResponseMessage getRsp = (HttpResponseMessage) rsp;
			try {
				Gson gson = new Gson();
				JsonObject jsonObject = gson.fromJson(
						getRsp.getResponseContent(), JsonObject.class);
				Logger.verbose(" 设置围栏 "
						+ getRsp.getResponseContent().toString());
				// toString() on a JSON string keeps its quotes, so only a numeric code 0 counts as
				// success; a string "0" falls through to the message branch.
				if (jsonObject.has("code")
						&& jsonObject.get("code").toString().equals("0")) {
					result.setResultCode(result.getRESULT_OK());
				} else if (jsonObject.has("message")
						&& jsonObject.get("message").toString() != null) {
					// The JSON quotes are stripped so the caller gets the bare message text.
					result.setMessage(jsonObject.get("message").toString()
							.replace("\"", ""));
					Logger.verbose(" 设置围栏 "
							+ jsonObject.get("message").toString()
									.replace("\"", ""));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Logger.verbose(" 设置围栏 " + "rsp = null");
		}

		return result;

	}
}

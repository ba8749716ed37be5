/*
 * Fetches a device's stored track points from the server's JSON HTTP channel and returns them in a
 * GeneralRailHttpResult. The parameter first gets the current session ID, and its request is sent
 * only when present. The reply body is parsed as a JSON object whose code, data and message fields
 * drive the result. Failures leave the OK code unset and are only logged or printed.
 */
package com.torneto.service.service.action;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.data.GetRailHistoryLocationsData;
import com.torneto.service.service.param.GetRailHistoryLocationsParam;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GetRailHistoryLocationsAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		ServerClient serverClient = getServerClient();

		GetRailHistoryLocationsParam param = (GetRailHistoryLocationsParam) getServiceParam();
		param.setSession(serverClient.getSessionID());
		MPlanetMessage rsp = null;
		GeneralRailHttpResult result = new GeneralRailHttpResult();

		if (param.getReq() != null) {
			rsp = serverClient.sendRailHttpMessage4json("", param.getReq());
		}
		if (rsp != null && rsp instanceof HttpResponseMessage) {
			HttpResponseMessage getRsp = (HttpResponseMessage) rsp;
			try {
				Gson gson = new Gson();
				JsonObject jsonObject = gson.fromJson(
						getRsp.getResponseContent(), JsonObject.class);
				// Matches only an unquoted 0, since JsonElement.toString keeps the quotes of a
				// string value.
				if (jsonObject.has("code")
						&& jsonObject.get("code").toString().equals("0")) {
					result.setResultCode(result.getRESULT_OK());

					if (jsonObject.has("data")) {
						// Gson needs the full generic type here to decode each element as
						// GetRailHistoryLocationsData.
						Type futureCommandsType = new TypeToken<ArrayList<GetRailHistoryLocationsData>>() {
						}.getType();
						@SuppressWarnings("unchecked")
						List<GetRailHistoryLocationsData> GetRailHistoryLocData = (List<GetRailHistoryLocationsData>) gson
								.fromJson(jsonObject.get("data"),
										futureCommandsType);
						result.setGeneralHttpDatasList(GetRailHistoryLocData);
						Logger.verbose("获取设备轨迹 "+ getRsp.getResponseContent());
					}
				} else if (jsonObject.has("message")
						&& jsonObject.get("message").toString() != null) {
					// The message keeps its JSON quotes through toString, so they are removed
					// before storing.
					result.setMessage(jsonObject.get("message").toString()
							.replace("\"", ""));
					Logger.verbose("获取设备轨迹失败 ");
					
				}
			} catch (Exception e) {
				// A parse or field-access error is printed, and the result is returned as far as
				// it was filled.
				e.printStackTrace();
			}
		} else {
			Logger.verbose("获取设备轨迹数据rsp为空 ");
		}

		return result;
	}

}

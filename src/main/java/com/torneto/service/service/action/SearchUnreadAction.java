package com.torneto.service.service.action;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.data.UnreadMessageData;
import com.torneto.service.service.param.SearchUnreadParam;
import com.torneto.service.service.result.SearchUnreadResult;

/**
 * Fetches unread-message data over the plain HTTP channel and returns it in a SearchUnreadResult.
 */
public class SearchUnreadAction extends ServiceAction {
	@Override
	public ServiceResult doAction() {
		ServerClient serverClient = getServerClient();
		SearchUnreadParam param = (SearchUnreadParam) getServiceParam();
		param.setSession(serverClient.getSessionID());

		SearchUnreadResult result = new SearchUnreadResult();
		MPlanetMessage rsp = null;
		if (param.getReq() != null) {
			rsp = serverClient.sendHttpMessage4json("",
					param.getReq());
			// 通过 HTTP 方式获取 Server 响应
		}

		if (rsp != null && rsp instanceof HttpResponseMessage) {
			HttpResponseMessage getRsp = (HttpResponseMessage) rsp;

			UnreadMessageData unreadMessageData = new UnreadMessageData();

			try {
				Gson gson = new Gson();
				JsonObject jsonObject = gson.fromJson(
						getRsp.getResponseContent(), JsonObject.class);

				// Null or empty content parses to null, so has() throws here and the catch keeps
				// the empty data object.
				if (jsonObject.has("code")) {
					// The code is stored as JSON text, so a string code keeps its quotes.
					result.setCode(jsonObject.get("code").toString());

					if (jsonObject.get("code").toString().equals("0")
							&& jsonObject.has("data")) {

						unreadMessageData = gson.fromJson(
								jsonObject.get("data"),
								UnreadMessageData.class);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			result.setUnreadMessageData(unreadMessageData);
		}

		return result;
	}
}

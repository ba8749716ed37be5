/*
 * Asks the server, over the JSON HTTP channel, for the rail list and turns the reply into a
 * GeneralRailHttpResult. The current session ID is written into the parameter before its request
 * is sent. A missing request, a null or non-HTTP response, or a parse error all return the result
 * without the OK code being set.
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
import com.torneto.service.service.data.GetRailData;
import com.torneto.service.service.param.GetRailParam;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GetRailAction extends ServiceAction{

	public GetRailAction() {
	}

	@Override
	public ServiceResult doAction() {
		ServerClient serverClient = getServerClient();
		// 获取参数
		GetRailParam param = (GetRailParam)getServiceParam();
		param.setSession(serverClient.getSessionID());
		MPlanetMessage rsp = null;
		GeneralRailHttpResult result =   new GeneralRailHttpResult();
		
		if(param.getReq() != null){
			rsp = serverClient.sendRailHttpMessage4json("", param.getReq());
		}
		if(rsp != null && rsp instanceof HttpResponseMessage){
			HttpResponseMessage getRsp = (HttpResponseMessage)rsp;
			try {
				Gson gson = new Gson();
				JsonObject jsonObject = gson.fromJson(getRsp.getResponseContent(), JsonObject.class);
				// A JsonElement's toString keeps JSON quoting, so only a numeric 0 matches; a
				// string "0" prints with its quotes and falls through to the message branch.
				if (jsonObject.has("code") && jsonObject.get("code").toString().equals("0")) {
					result.setResultCode(result.getRESULT_OK());
					if (jsonObject.has("data")) {
						Logger.verbose("获取围栏列表"+ getRsp.getResponseContent());
						// The TypeToken carries the full generic list type so that Gson builds
						// GetRailData elements rather than plain maps.
						Type dataType = new TypeToken<ArrayList<GetRailData>>() {}.getType();
						@SuppressWarnings("unchecked")
						List<GetRailData> GetRailDatasList = (List<GetRailData>)gson.fromJson(jsonObject.get("data"), dataType);
						result.setGeneralHttpDatasList(GetRailDatasList);
					}
				} else if (jsonObject.has("message") && jsonObject.get("message").toString() != null){
					// toString of a JSON string includes its quotes, which are stripped here, e.g.
					// the element "expired" (quoted) is stored as expired.
					result.setMessage(jsonObject.get("message").toString().replace("\"", ""));
				}
			} catch (Exception e) {
				// Any parse or field-access error, such as an unparsable body, is printed and the
				// result returned as far as it was filled.
				e.printStackTrace();
			}
		}else{
			Logger.verbose("rsp围栏列表为空");
		}
		return result;
	}

}

/*
 * Sets the client's session ID on the parameter, posts its JSON request with
 * sendRailHttpMessage4json, and parses the body with Gson into UserInfoData. User data is filled
 * only when "code" renders as 0 and "data" is present; otherwise an empty UserInfoData is stored.
 * No request or no HTTP reply leaves the result without user info, and nothing is logged.
 */
package com.torneto.service.service.action;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.data.UserInfoData;
import com.torneto.service.service.param.QueryUserInfoParam;
import com.torneto.service.service.result.QueryUserInfoResult;

public class QueryUserInfoAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		ServerClient serverClient = getServerClient();

		QueryUserInfoParam param = (QueryUserInfoParam) getServiceParam();
		param.setSession(serverClient.getSessionID());
		
		QueryUserInfoResult result = new QueryUserInfoResult();
		
		MPlanetMessage rsp = null;
		// A null request means no call is made and rsp remains null.
		if(param.getReq() != null){
			rsp = serverClient.sendRailHttpMessage4json("", param.getReq());
		}
		
		if(rsp!=null && rsp instanceof HttpResponseMessage){
			HttpResponseMessage getRsp = (HttpResponseMessage) rsp;
				UserInfoData userInfoData = new UserInfoData();
				try {
					Gson gson = new Gson();
					JsonObject jsonObject = gson.fromJson(getRsp.getResponseContent(), JsonObject.class);
					if (jsonObject.has("code")) {
						// Only a numeric 0 equals "0" here, because a JSON string code would
						// render with quotes.
						if (jsonObject.get("code").toString().equals("0")) {
							if (jsonObject.has("data")) {
								userInfoData  = gson.fromJson(jsonObject.get("data").toString(), UserInfoData.class);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				result.setUserInfoData(userInfoData);
		}

		return result;
	}

}

/*
 * Puts the client's session ID on the parameter, posts its JSON request with sendHttpMessage4json
 * rather than the Rail variant, and parses the body with Gson. Unlike the other JSON actions here,
 * it records the response code on the result whenever one is present. Message box data is filled
 * only for code 0 with a "data" member; otherwise an empty MessageBoxData is stored.
 */
package com.torneto.service.service.action;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.data.MessageBoxData;
import com.torneto.service.service.param.SearchMessageBoxParam;
import com.torneto.service.service.result.SearchMessageBoxResult;

/**
 * 搜索消息盒子的action,向服务器发送请求
 */
public class SearchMessageBoxAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {

		ServerClient serverClient = getServerClient();
		
		SearchMessageBoxParam param = (SearchMessageBoxParam) getServiceParam();
		param.setSession(serverClient.getSessionID());
		
		SearchMessageBoxResult result = new SearchMessageBoxResult();

		MPlanetMessage rsp = null;
		// A null request skips the call, leaving rsp null and the result untouched.
		if(param.getReq()!=null){
			rsp = serverClient.sendHttpMessage4json("", param.getReq());
		}
		
		if(rsp!=null && rsp instanceof HttpResponseMessage){
			HttpResponseMessage getRsp = (HttpResponseMessage) rsp;
				
				MessageBoxData messageBoxData = new MessageBoxData();
				try {
					Gson gson = new Gson();
					JsonObject jsonObject = gson.fromJson(getRsp.getResponseContent(), JsonObject.class);
					if (jsonObject.has("code")) {
						// The code is stored as JSON text before the success check, so a non-zero
						// code still reaches the result while the data stays empty. A string code
						// keeps its quotes.
						result.setCode(jsonObject.get("code").toString());
						if (jsonObject.get("code").toString().equals("0")) {
							if (jsonObject.has("data")) {
								messageBoxData  = gson.fromJson(jsonObject.get("data"), MessageBoxData.class);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				result.setMessageBoxData(messageBoxData);
		}

		return result;
	}

}

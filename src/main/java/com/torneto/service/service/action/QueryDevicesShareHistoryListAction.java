/*
 * Stamps the parameter with the client's current session ID and posts its JSON request with
 * sendRailHttpMessage4json. It then parses the HTTP body with Gson. Only a body whose "code" is 0
 * and that has a "data" member fills the DeviceShareHistoryData; any other body stores an empty
 * instance. If no request was built or no HTTP reply came back, nothing is set on the result and a
 * log line is written.
 */
package com.torneto.service.service.action;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.data.DeviceShareHistoryData;
import com.torneto.service.service.param.QueryDevicesShareHistoryListParam;
import com.torneto.service.service.result.QueryDevicesShareHistoryListResult;
import com.torneto.service.util.Logger;

public class QueryDevicesShareHistoryListAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		
		ServerClient serverClient = getServerClient();
		
		QueryDevicesShareHistoryListParam param = (QueryDevicesShareHistoryListParam) getServiceParam();
		// The session ID is copied onto the parameter before its request is read below.
		param.setSession(serverClient.getSessionID());
		
		QueryDevicesShareHistoryListResult result = new QueryDevicesShareHistoryListResult();
		MPlanetMessage rsp = null;
		// A null request skips the network call, so rsp stays null and control falls to the
		// logging else branch.
		if(param.getReq()!=null){
			rsp = serverClient.sendRailHttpMessage4json("", param.getReq());
		}
		
		if(rsp!=null && rsp instanceof HttpResponseMessage){
			HttpResponseMessage getRsp = (HttpResponseMessage) rsp;
				Logger.verbose("共享历史" + getRsp.getResponseContent());
				DeviceShareHistoryData deviceShareHistoryData = new DeviceShareHistoryData();
				
				try {
					Gson gson = new Gson();
					JsonObject jsonObject = gson.fromJson(getRsp.getResponseContent(), JsonObject.class);
					if (jsonObject.has("code")) {
						// toString gives the element's JSON text, so a numeric 0 matches. A string
						// "0" renders with its quotes and does not match.
						if (jsonObject.get("code").toString().equals("0")) {
							if (jsonObject.has("data")) {
								deviceShareHistoryData  = gson.fromJson(jsonObject.get("data").toString(), DeviceShareHistoryData.class);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				result.setDeviceShareHistoryData(deviceShareHistoryData);
		}else{
			Logger.verbose("共享历史 rsp=null");
		}

		return result;
	}

}

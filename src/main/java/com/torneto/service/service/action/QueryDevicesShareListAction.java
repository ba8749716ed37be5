/*
 * Puts the client's session ID on the parameter, posts its JSON request with
 * sendRailHttpMessage4json, and decodes the body into DeviceShareData. The data is filled only
 * when "code" renders as 0 and a "data" member exists; otherwise an empty DeviceShareData is
 * stored. When no request exists or no HTTP reply returns, only a log line is written and the
 * result stays bare.
 */
package com.torneto.service.service.action;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.data.DeviceShareData;
import com.torneto.service.service.param.QueryDevicesShareListParam;
import com.torneto.service.service.result.QueryDevicesShareListResult;
import com.torneto.service.util.Logger;

public class QueryDevicesShareListAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		
		ServerClient serverClient = getServerClient();
		
		QueryDevicesShareListParam param = (QueryDevicesShareListParam) getServiceParam();
		param.setSession(serverClient.getSessionID());
		
		QueryDevicesShareListResult result = new QueryDevicesShareListResult();
		MPlanetMessage rsp = null;
		
		// Without a request there is no network call, and rsp stays null.
		if(param.getReq()!=null){
			rsp = serverClient.sendRailHttpMessage4json("", param.getReq());
		}
		
		if(rsp!=null && rsp instanceof HttpResponseMessage){
			HttpResponseMessage getRsp = (HttpResponseMessage) rsp;
				Logger.verbose("共享列表" + getRsp.getResponseContent());
				DeviceShareData deviceShareData = new DeviceShareData();
				
				try {
					Gson gson = new Gson();
					JsonObject jsonObject = gson.fromJson(getRsp.getResponseContent(), JsonObject.class);
					if (jsonObject.has("code")) {
						// A numeric 0 passes this text comparison; a quoted string "0" does not,
						// because toString keeps the quotes.
						if (jsonObject.get("code").toString().equals("0")) {
							if (jsonObject.has("data")) {
								// The data element is deserialized directly, without first turning
								// it back into text.
								deviceShareData  = gson.fromJson(jsonObject.get("data"), DeviceShareData.class);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				result.setDeviceShareData(deviceShareData);
		}else{
			Logger.verbose("共享列表rsp=null");
		}

		return result;
	}

}

package com.torneto.service.service.action;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torneto.service.SDKInitializer;
import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.SetDeviceBaseInfoParam;
import com.torneto.service.service.result.GeneralRailHttpResult;

/**
 * Sends device base info to the configured rail URL; the result is marked OK only on a confirmed
 * success.
 */
public class SetDeviceBaseInfoAction extends ServiceAction{
	@Override
	public ServiceResult doAction() {
		ServerClient serverClient = getServerClient();	
		SetDeviceBaseInfoParam param = (SetDeviceBaseInfoParam) this.getServiceParam();
		param.setSession(serverClient.getSessionID());
		
		MPlanetMessage rsp = null;
		GeneralRailHttpResult result = new GeneralRailHttpResult();
		if(param.getReq() != null){
			
			rsp = 
					serverClient.sendRailHttpMessage4json(
							Service.getInstance().getConfigurationManager().getConfiguartion().getRail_url(),param.getReq());
			//通过 HTTP 方式获取 Server 响应
		}
		
		if(rsp != null && rsp instanceof HttpResponseMessage){
			HttpResponseMessage getRsp = (HttpResponseMessage) rsp;
			try {
				Gson gson = new Gson();
				JsonObject jsonObject = gson.fromJson(getRsp.getResponseContent(), JsonObject.class);
				
				// Success needs code 0 and a message containing the app's "success" string resource
				if(jsonObject.has("code")){
					// toString() keeps the message's JSON quotes, which contains() tolerates. If
					// the "success" resource is missing, getIdentifier returns 0 and getString
					// throws, and the catch prints it and leaves the result not OK.
					if(jsonObject.get("code").toString().equals("0")  && jsonObject.has("message") && 
							jsonObject.get("message").toString().contains(SDKInitializer.getContext().getResources().getString(
							SDKInitializer.getContext().getResources().getIdentifier("success", "string", SDKInitializer.getContext().getPackageName())))){
						result.setResultCode(result.getRESULT_OK());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		return result;
	}
}

/*
 * Sends the maintenance request over the server's JSON HTTP channel and returns the reply as a
 * MaintainHttpResult. The session ID is set on the parameter before its request is sent, and a
 * reply with code 0 may carry a list of SetMachineData. Unlike the rail actions, a missing request
 * or a null or non-HTTP reply sets the result's HTTP error code.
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
import com.torneto.service.service.data.SetMachineData;
import com.torneto.service.service.param.MaintenanceParam;
import com.torneto.service.service.result.MaintainHttpResult;
import com.torneto.service.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MaintenanceAction extends ServiceAction{

	public MaintenanceAction() {
	}

	@Override
	public ServiceResult doAction() {
		ServerClient serverClient = getServerClient();
		// 获取参数
		MaintenanceParam param = (MaintenanceParam)getServiceParam();
		param.setSession(serverClient.getSessionID());
		MPlanetMessage rsp = null;
		MaintainHttpResult result =   new MaintainHttpResult();
		
		if(param.getReq() != null){
			rsp = serverClient.sendRailHttpMessage4json("", param.getReq());
		}
		if(rsp != null && rsp instanceof HttpResponseMessage){
			HttpResponseMessage getRsp = (HttpResponseMessage)rsp;
			try {
				Gson gson = new Gson();
				JsonObject jsonObject = gson.fromJson(getRsp.getResponseContent(), JsonObject.class);
				// Only a numeric 0 matches, because toString keeps a string value's quotes. On a
				// match the OK code is set even when no data field follows.
				if (jsonObject.has("code") && jsonObject.get("code").toString().equals("0")) {
					result.setResultCode(result.getRESULT_OK());
					if (jsonObject.has("data")) {
						Logger.verbose("上传维保"+ getRsp.getResponseContent());
						Type dataType = new TypeToken<ArrayList<SetMachineData>>() {}.getType();
						@SuppressWarnings("unchecked")
						List<SetMachineData> SetMachineDatasList = (List<SetMachineData>)gson.fromJson(jsonObject.get("data"), dataType);
						result.setSetMachineDatasList(SetMachineDatasList);
					}
				} else if (jsonObject.has("message") && jsonObject.get("message").toString() != null){
					// Quotes added by toString are stripped so that the plain message text is
					// stored.
					result.setMessage(jsonObject.get("message").toString().replace("\"", ""));
				}
			} catch (Exception e) {
				// A parse or field-access error is printed and no code is set here, unlike the
				// no-reply case below.
				e.printStackTrace();
			}
		}else{
			result.setResultCode(result.getHttpError());
			Logger.verbose("rsp列表为空");
		}
		return result;
	}

}

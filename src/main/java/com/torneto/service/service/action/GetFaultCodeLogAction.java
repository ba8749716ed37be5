/*
 * Fetches a device's fault-code log over the rail HTTP channel and decodes it with Gson. A numeric
 * code 0 marks the result OK and stores the "data" array as a plain list of strings via
 * setGeneralStringList. Any other code copies the server's message, without its JSON quotes, into
 * the result. A missing or non-HTTP reply is not logged, and the empty result is simply returned.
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
import com.torneto.service.service.param.GetFaultCodeLogParam;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GetFaultCodeLogAction extends ServiceAction{

	@Override
	public ServiceResult doAction() {
		ServerClient sc = getServerClient();
	    GetFaultCodeLogParam param = (GetFaultCodeLogParam) getServiceParam();
    	param.setSession(sc.getSessionID());
		GeneralRailHttpResult result; 
		MPlanetMessage msg = null;
		result = new  GeneralRailHttpResult();
		if(param.getReq() != null){
			 msg = sc.sendRailHttpMessage4json("", param.getReq());
		}
		if(msg != null&&msg instanceof HttpResponseMessage){
			HttpResponseMessage rsp = (HttpResponseMessage)msg; 
			Logger.verbose(" 故障日志" + rsp.getResponseContent());
			try {
		        Gson gson = new Gson();
		        JsonObject jsonObject = gson.fromJson(rsp.getResponseContent(), JsonObject.class);
		        if(jsonObject.has("code")&&jsonObject.get("code").toString().equals("0")){
		        	result.setResultCode(result.getRESULT_OK());
			        if(jsonObject.has("data")){
			        	// Every element of "data" must be a JSON string or number for this to
			        	// decode. An object element makes Gson throw, and the catch below prints
			        	// the error.
			        	Type dataType2 = new TypeToken<ArrayList<String>>(){}.getType();
						List<String> dataList = gson.fromJson(jsonObject.get("data"), dataType2);
						result.setGeneralStringList(dataList);
			        }
					
		        }else if( jsonObject.has("message")&&jsonObject.get("message").toString()!=null){
		        	result.setMessage(jsonObject.get("message").toString().replace("\"", ""));
				}
			        
		      }catch (Exception e) {
					e.printStackTrace();
				}
				
		}
		
		return result;
	}

	
}

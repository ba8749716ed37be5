/*
 * Fetches a motorcade list by posting to the rail URL from the service configuration and decoding
 * the JSON reply with Gson. A numeric code 0 marks the result OK and turns the "data" array into a
 * list of GetMotorcadeData. Any other code stores and logs the server's message with quotes
 * stripped. A missing or non-HTTP reply is logged, and the empty result is returned.
 */
package com.torneto.service.service.action;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.data.GetMotorcadeData;
import com.torneto.service.service.param.GetMotorcadeParam;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GetMotorcadeAction extends ServiceAction{

	@Override
	public ServiceResult doAction() {
		ServerClient sc = getServerClient();
	    GetMotorcadeParam param = (GetMotorcadeParam) getServiceParam();
    	param.setSession(sc.getSessionID());
		MPlanetMessage msg = null;
		
		GeneralRailHttpResult result = new  GeneralRailHttpResult();
		if(param.getReq() != null){
			 // Like GetDeviceRailAction, this request goes to the configured rail URL rather than
			 // the argument most sibling actions pass.
			 msg = sc.sendRailHttpMessage4json(Service.getInstance().getConfigurationManager().getConfiguartion().getRail_url(), param.getReq());
			
		}
		if(msg != null && msg instanceof HttpResponseMessage){
			HttpResponseMessage rsp = (HttpResponseMessage)msg; 
			try {
		        Gson gson = new Gson();
		        JsonObject jsonObject = gson.fromJson(rsp.getResponseContent(), JsonObject.class);
		        Logger.verbose(" 机队"+rsp.getResponseContent());
		        // The raw reply is logged before this check, so failures show in the log even when
		        // the reply has no message field.
		        if(jsonObject.has("code")&&jsonObject.get("code").toString().equals("0")){
		        	result.setResultCode(result.getRESULT_OK());
			        if(jsonObject.has("data")){
			        	Type dataType2 = new TypeToken<ArrayList<GetMotorcadeData>>(){}.getType();
						List<GetMotorcadeData> dataList = gson.fromJson(jsonObject.get("data"), dataType2);
						result.setGeneralHttpDatasList(dataList);
			        }
					
		        }else if( jsonObject.has("message")&&jsonObject.get("message").toString()!=null){
		        	result.setMessage(jsonObject.get("message").toString().replace("\"", ""));
		        	Logger.verbose(" 机队 "+jsonObject.get("message").toString().replace("\"", ""));
				}
			        
		      }catch (Exception e) {
					e.printStackTrace();
				}
				
		}else{
			Logger.verbose(" 机队 rsp = null");
		}
		
		return result;
	}

}

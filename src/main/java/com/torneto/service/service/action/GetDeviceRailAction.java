/*
 * Fetches rail data for a device by posting the request to the rail URL read from the service
 * configuration, then decodes the JSON reply with Gson. Code 0 marks the result OK and turns the
 * "data" array into a list of GetRailData. Any other code copies the server's message, with quotes
 * stripped, into the result. Parse errors are printed, and the partly filled result is returned.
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
import com.torneto.service.service.data.GetRailData;
import com.torneto.service.service.param.GetDeviceRailInfoParam;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GetDeviceRailAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		ServerClient sc = getServerClient();
	    GetDeviceRailInfoParam param = (GetDeviceRailInfoParam) getServiceParam();
    	param.setSession(sc.getSessionID());
		MPlanetMessage msg = null;
		
		GeneralRailHttpResult result = new  GeneralRailHttpResult();
		if(param.getReq() != null){
			 // Unlike most sibling actions, this one passes the configured rail URL to
			 // sendRailHttpMessage4json, so changing that configuration value changes where this
			 // request goes.
			 msg = sc.sendRailHttpMessage4json(Service.getInstance().getConfigurationManager().getConfiguartion().getRail_url(), param.getReq());
			
		}
		if(msg != null && msg instanceof HttpResponseMessage){
			HttpResponseMessage rsp = (HttpResponseMessage)msg; 
			try {
		        Gson gson = new Gson();
		        JsonObject jsonObject = gson.fromJson(rsp.getResponseContent(), JsonObject.class);
		        Logger.verbose(rsp.getResponseContent());
		        // The comparison is against the serialized element, so only a numeric 0 matches. A
		        // string "0" keeps its quote marks after toString() and falls through to the
		        // message branch.
		        if(jsonObject.has("code")&&jsonObject.get("code").toString().equals("0")){
		        	result.setResultCode(result.getRESULT_OK());
			        if(jsonObject.has("data")){
			        	Type dataType2 = new TypeToken<ArrayList<GetRailData>>(){}.getType();
						List<GetRailData> dataList = gson.fromJson(jsonObject.get("data"), dataType2);
						result.setGeneralHttpDatasList(dataList);
						Logger.verbose("设备绑定围栏数据" + rsp.getResponseContent());
			        }
					
		        }else if( jsonObject.has("message")&&jsonObject.get("message").toString()!=null){
		        	result.setMessage(jsonObject.get("message").toString().replace("\"", ""));
				}
			        
		      }catch (Exception e) {
					e.printStackTrace();
				}
				
		}else{
			Logger.verbose("rsp绑定围栏为空");
		}
		
		return result;
	}

}

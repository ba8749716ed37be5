/*
 * Requests device positions over the rail HTTP channel and decodes the reply by hand with Gson. A
 * reply whose code is 0 marks the result OK, and if a "data" field exists, its array becomes a
 * list of GetDeviceLocationData. Otherwise the server's message text is copied into the result. A
 * missing or non-HTTP reply leaves the result empty but it is still returned.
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
import com.torneto.service.service.data.GetDeviceLocationData;
import com.torneto.service.service.param.GetDeviceLocationParam;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GetDeviceLocationAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		ServerClient sc = getServerClient();
	    GetDeviceLocationParam param = (GetDeviceLocationParam) getServiceParam();
    	param.setSession(sc.getSessionID());
		MPlanetMessage msg = null;

		GeneralRailHttpResult result = new  GeneralRailHttpResult();
		if(param.getReq() != null){
			 msg = sc.sendRailHttpMessage4json("", param.getReq());
			
		}
		if(msg != null && msg instanceof HttpResponseMessage){
			HttpResponseMessage rsp = (HttpResponseMessage)msg; 
			try {
		        Gson gson = new Gson();
		        JsonObject jsonObject = gson.fromJson(rsp.getResponseContent(), JsonObject.class);
		        // toString() of a JSON number 0 is "0", so only a numeric zero code counts as
		        // success. A quoted string "0" serializes with its quote marks included and fails
		        // this test.
		        if(jsonObject.has("code")&&jsonObject.get("code").toString().equals("0")){
		        	result.setResultCode(result.getRESULT_OK());
			        if(jsonObject.has("data")){
			        	Type dataType2 = new TypeToken<ArrayList<GetDeviceLocationData>>(){}.getType();
						List<GetDeviceLocationData> dataList = gson.fromJson(jsonObject.get("data"), dataType2);
						result.setGeneralHttpDatasList(dataList);
						Logger.verbose("设备位置数据" + rsp.getResponseContent());

			        }
					
		        }else if( jsonObject.has("message")&&jsonObject.get("message").toString()!=null){
		        	// toString() of a JSON string keeps its surrounding quote marks, which replace
		        	// strips, so a serialized "device offline" in quotes becomes plain device
		        	// offline.
		        	result.setMessage(jsonObject.get("message").toString().replace("\"", ""));
					Logger.verbose("设备位置数据获取失败");

				}
			        
		      }catch (Exception e) {
					e.printStackTrace();
				}
				
		}else{
			Logger.verbose("rsp为空");
		}
		
		return result;
	}

}

/*
 * Fetches a device's working-condition data over the rail HTTP channel into a
 * GetDeviceWorkingConditionResult. When the reply's code is a numeric 0, the result is marked OK
 * and the "data" field is decoded into a GetDeviceWorkingConditionData. The raw message is then
 * also passed to setData with the same class, whatever the code was. Parse errors are logged
 * rather than thrown, and a missing or non-HTTP reply returns the empty result.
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
import com.torneto.service.service.data.GetDeviceWorkingConditionData;
import com.torneto.service.service.param.GetDeviceWorkingConditionParam;
import com.torneto.service.service.result.GetDeviceWorkingConditionResult;
import com.torneto.service.util.Logger;

import java.lang.reflect.Type;

public class GetDeviceWorkingConditionAction extends ServiceAction{

	@Override
	public ServiceResult doAction() {
		ServerClient sc = getServerClient();
	    GetDeviceWorkingConditionParam param = (GetDeviceWorkingConditionParam) getServiceParam();
    	param.setSession(sc.getSessionID());
		MPlanetMessage msg = null;
		GetDeviceWorkingConditionResult result = new  GetDeviceWorkingConditionResult() ;
		if(param.getReq() != null){
			 msg = sc.sendRailHttpMessage4json("", param.getReq());			
		}
		if(msg != null&&msg instanceof HttpResponseMessage){
			HttpResponseMessage rsp = (HttpResponseMessage)msg; 
			Logger.verbose(" 工况" + rsp.getResponseContent());
			try{
		        Gson gson = new Gson();
		        JsonObject jsonObject = gson.fromJson(rsp.getResponseContent(), JsonObject.class);
		        if(jsonObject.has("code")&&jsonObject.get("code").toString().equals("0")){
		        	result.setResultCode(result.getRESULT_OK());
			        if(jsonObject.has("data")){
			        	Type dataType2 = new TypeToken<GetDeviceWorkingConditionData>(){}.getType();
						GetDeviceWorkingConditionData data =  gson.fromJson(jsonObject.get("data"), dataType2);
						result.setGeneralHttpData(data);
			        }
					
		        }
			        	
			       // This sits after the manual decode and inside the try, so it is skipped
			       // whenever parsing the body above throws.
			       result.setData(msg, GetDeviceWorkingConditionData.class);
				}catch (Exception e) {
					// The error is logged through Logger instead of printed, and the result is
					// still returned.
					Logger.verbose(" 工况 parse failed: " + e);
				}
				
		}
		return result;	
	}

}

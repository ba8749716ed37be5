/*
 * Fetches the list of machine types over the rail HTTP channel and decodes the JSON reply with
 * Gson. A numeric code 0 marks the result OK. If "data" exists, it is stored as a list of
 * GetMachineTypeData, and the whole parsed JsonObject is also kept on the result via setObj. Any
 * other code copies the server's message, with quotes stripped, into the result. Errors are
 * printed and the result is returned regardless.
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
import com.torneto.service.service.data.GetMachineTypeData;
import com.torneto.service.service.param.GetMachineTypeParam;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GetMachineTypeAction extends ServiceAction{

	@Override
	public ServiceResult doAction() {
		ServerClient sc = getServerClient();
	    GetMachineTypeParam param = (GetMachineTypeParam) getServiceParam();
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
		        if(jsonObject.has("code")&&jsonObject.get("code").toString().equals("0")){
		        	result.setResultCode(result.getRESULT_OK());
			        if(jsonObject.has("data")){
			        	Type dataType2 = new TypeToken<ArrayList<GetMachineTypeData>>(){}.getType();
						List<GetMachineTypeData> dataList = gson.fromJson(jsonObject.get("data"), dataType2);
						Logger.verbose("获取设备类型 "+ jsonObject.get("data"));
						result.setGeneralHttpDatasList(dataList);
						// Keeping the full JsonObject gives callers access to top-level reply
						// fields beyond the typed list.
						result.setObj(jsonObject);
			        }
					
		        }else if( jsonObject.has("message")&&jsonObject.get("message").toString()!=null){
		        	// Stripping quotes turns a serialized string such as "no data" in quote marks
		        	// into plain no data. The same stripped text is logged below.
		        	result.setMessage(jsonObject.get("message").toString().replace("\"", ""));
		        	Logger.verbose("获取设备类型失败 "+jsonObject.get("message").toString().replace("\"", ""));
				}
			        
		      }catch (Exception e) {
					e.printStackTrace();
				}
				
		}else{
			Logger.verbose("获取设备类型 rsp = null");
		}
		
		return result;
	}

}

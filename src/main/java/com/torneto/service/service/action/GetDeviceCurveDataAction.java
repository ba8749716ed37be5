/*
 * Sends a device curve-data request over the rail HTTP channel and turns the JSON reply into a
 * GeneralRailHttpResult. When the param's data type is "signal", the raw message, a List<Data>
 * type token and an empty list are passed to the result's setDataList. Any other data type,
 * including null, has the reply's "data" field decoded into one GetDeviceCurveData. A missing
 * request or a reply that is not an HttpResponseMessage makes the method return null.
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
import com.torneto.service.service.data.GetDeviceCurveData;
import com.torneto.service.service.data.Data;
import com.torneto.service.service.param.GetDeviceCurveDataParam;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches curve data for a device. The "signal" data type is decoded as a list of Data, and
 * any other type as a single GetDeviceCurveData.
 */
public class GetDeviceCurveDataAction extends ServiceAction{

	@Override
	public ServiceResult doAction() {
		ServerClient sc = getServerClient();
	    GetDeviceCurveDataParam param = (GetDeviceCurveDataParam) getServiceParam();
    	param.setSession(sc.getSessionID());
    	GeneralRailHttpResult result; 
		MPlanetMessage msg = null;
		result = new  GeneralRailHttpResult();
		if(param.getReq() != null){
			 // msg stays null when getReq() is null, so the method later returns null rather than
			 // an empty result.
			 msg = sc.sendRailHttpMessage4json("", param.getReq());
		}
		if(msg != null&&msg instanceof HttpResponseMessage){
			HttpResponseMessage rsp = (HttpResponseMessage)msg; 
				try {
			        Gson gson = new Gson();
			        JsonObject jsonObject = gson.fromJson(rsp.getResponseContent(), JsonObject.class);
			        // The null check comes first, so a missing data type falls into the
			        // single-object branch instead of throwing.
			        if(param.getData_type() != null && param.getData_type().equals("signal")){
			        Logger.verbose("SignalData"+rsp.getResponseContent());
			        List<Data> list = new ArrayList<Data>();
			        Type dataType2 = new TypeToken<List<Data>>() {}.getType();
			        
			        result.setDataList( msg, dataType2,list);
			        } else {
			        Logger.verbose("GetDeviceCurveData"+rsp.getResponseContent());
			        Type dataType = new TypeToken<GetDeviceCurveData>() {}.getType();
			        GetDeviceCurveData data =  gson.fromJson(jsonObject.get("data"), dataType);

							result.setGeneralHttpData(data);
						}
		        }catch (Exception e) {
					e.printStackTrace();
				}
				
		}else{
			// no usable response: callers receive null
			Logger.verbose(" rsp = null");
			result = null;
		}
		
		return result;
	}

}

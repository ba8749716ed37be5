/*
 * Requests a device's monthly electronic data over the rail HTTP channel. When the reply is an
 * HttpResponseMessage, its raw content is logged. GeneralRailHttpResult.setData then decodes the
 * reply as GetDeviceElectronicMonthlyData.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.data.GetDeviceElectronicMonthlyData;
import com.torneto.service.service.param.GetDeviceElectronicMonthlyParam;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.util.Logger;

public class GetDeviceElectronicMonthlyAction extends ServiceAction{

	@Override
	public ServiceResult doAction() {
		ServerClient sc = getServerClient();
	    GetDeviceElectronicMonthlyParam param = (GetDeviceElectronicMonthlyParam) getServiceParam();
    	param.setSession(sc.getSessionID());
		GeneralRailHttpResult result; 
		MPlanetMessage msg = null;
		result = new  GeneralRailHttpResult();
		if(param.getReq() != null){
			 msg = sc.sendRailHttpMessage4json("", param.getReq());
			
		}
		if(msg != null&&msg instanceof HttpResponseMessage){
			HttpResponseMessage rsp = (HttpResponseMessage)msg; 
			Logger.verbose(" 月报" + rsp.getResponseContent());
			
					
		 }
		// This runs even when msg is null or of another message type, so how those cases end up in
		// the result is decided inside setData, not here.
		result.setData(msg, GetDeviceElectronicMonthlyData.class);
		return result;
	}

}

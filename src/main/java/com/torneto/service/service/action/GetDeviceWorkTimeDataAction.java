/*
 * Requests device work-time data over the rail HTTP channel. Only when the reply is an
 * HttpResponseMessage does it log the reply and let setData decode it as
 * GetDeviceWorkTimeDataData.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.data.GetDeviceWorkTimeDataData;
import com.torneto.service.service.param.GetDeviceWorkTimeDataParam;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.util.Logger;

public class GetDeviceWorkTimeDataAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		ServerClient sc = getServerClient();
	    GetDeviceWorkTimeDataParam param = (GetDeviceWorkTimeDataParam) getServiceParam();
    	param.setSession(sc.getSessionID());
		GeneralRailHttpResult result; 
		MPlanetMessage msg = null;
		result = new  GeneralRailHttpResult();
		if(param.getReq() != null){
			 // msg stays null when the param has no request, which sends control to the else
			 // branch below.
			 msg = sc.sendRailHttpMessage4json("", param.getReq());
			
		}
		if(msg != null&&msg instanceof HttpResponseMessage){
			HttpResponseMessage rsp = (HttpResponseMessage)msg; 
			Logger.verbose(rsp.getResponseContent());
	
			// Other replies skip setData entirely and leave the freshly created result untouched.
			// That result is returned, never null.
			result.setData(msg, GetDeviceWorkTimeDataData.class);	
	    }else{
			Logger.verbose("rsp = null");
		}
		
		return result;
	}

}

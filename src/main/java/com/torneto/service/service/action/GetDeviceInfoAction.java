/*
 * Fetches device details over the rail HTTP channel and fills a GetDeviceHttpResult through
 * setData, with GetDeviceInfoData as the target class, then logs the raw reply.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.data.GetDeviceInfoData;
import com.torneto.service.service.param.GetDeviceInfoParam;
import com.torneto.service.service.result.GetDeviceHttpResult;
import com.torneto.service.util.Logger;

public class GetDeviceInfoAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
        ServerClient sc = getServerClient();
	    GetDeviceInfoParam param = (GetDeviceInfoParam) getServiceParam();
    	param.setSession(sc.getSessionID());
		GetDeviceHttpResult result;
		MPlanetMessage msg = null;
		result = new GetDeviceHttpResult();
		if(param.getReq() != null){
			msg = sc.sendRailHttpMessage4json("", param.getReq());
		}
		// Any non-null reply is decoded. When there is none, only a log line is written.
		if(msg != null){
			result.setData(msg, GetDeviceInfoData.class);			
            HttpResponseMessage rsp = (HttpResponseMessage) msg;
			Logger.verbose("设备详情" + rsp.getResponseContent());
		}else{
			Logger.verbose("设备详情rsp == null");
		}
		// The result object is always returned, never null, even when no request was sent or no
		// reply came back.
		return result;

	}

}

/*
 * Sends the heartbeat request from the parameter with sendRequest. Of a general server reply, only
 * its result value is copied onto the returned result.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.ServerGenRsp;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.RtmpHeartBeatParam;
import com.torneto.service.service.result.RtmpHeartBeatResult;

public class RtmpHeartBeatAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
	
		ServerClient serverClient = getServerClient();
		
		RtmpHeartBeatParam param = (RtmpHeartBeatParam) getServiceParam();
		
		RtmpHeartBeatResult result = new RtmpHeartBeatResult();
		MPlanetMessage rsp = serverClient.sendRequest(param.getReq());
		// A null or other-typed reply leaves the result's value at whatever RtmpHeartBeatResult
		// starts with.
		if(rsp instanceof ServerGenRsp){
			result.setResult(((ServerGenRsp)rsp).getResult());
		}

		return result;
	}

}

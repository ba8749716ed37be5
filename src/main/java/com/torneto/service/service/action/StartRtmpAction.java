/*
 * Sends the caller's prepared RTMP start request to the server and copies the reply's result code
 * and stream URL into the result.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.StartRtmpRsp;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.StartRtmpParam;
import com.torneto.service.service.result.StartRtmpResult;

public class StartRtmpAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		ServerClient serverClient = getServerClient();
		StartRtmpParam param = (StartRtmpParam) getServiceParam();
		StartRtmpResult result = new StartRtmpResult();
		MPlanetMessage rsp = serverClient.sendRequest(param.getReq());
		// Any other reply type, or no reply at all, leaves the result object with its default
		// values.
		if (rsp instanceof StartRtmpRsp) {
			result.setResult(((StartRtmpRsp)rsp).getResultCode());
			result.setRtmpUrl(((StartRtmpRsp)rsp).getRtmpUrl());
		}
		return result;
	}
}

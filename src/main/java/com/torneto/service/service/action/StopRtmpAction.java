/*
 * Sends the caller's RTMP stop request to the server and copies the result field of a generic
 * server reply into the result.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.ServerGenRsp;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.StopRtmpParam;
import com.torneto.service.service.result.StopRtmpResult;

public class StopRtmpAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		ServerClient serverClient = getServerClient();
		StopRtmpParam param = (StopRtmpParam) getServiceParam();
		StopRtmpResult result = new StopRtmpResult();
		MPlanetMessage rsp = serverClient.sendRequest(param.getReq());
		// Any other reply type, or no reply, leaves the result at its defaults.
		if (rsp instanceof ServerGenRsp) {
			result.setResult(((ServerGenRsp)rsp).getResult());
		}
		return result;
	}
}

/*
 * Sends the feedback request held by the parameter to the server with sendRequest, not the UnLogin
 * variant other actions use. A general server reply, if one arrives, is recorded on the result.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.ServerGenRsp;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.OpinionParam;
import com.torneto.service.service.result.OpinionResult;

/**
 * 用户提交意见反馈的action
 */
public class OpinionAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		ServerClient serverClient = getServerClient();

		OpinionParam param = (OpinionParam) getServiceParam();

		OpinionResult result = new OpinionResult();

		MPlanetMessage rsp = serverClient.sendRequest(param.getReq());
		// Only a ServerGenRsp is kept; a null or other-typed reply leaves the result empty.
		if(rsp instanceof ServerGenRsp){
			result.setServerGenRsp((ServerGenRsp)rsp);
		}

		return result;
	}

}

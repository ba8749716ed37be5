package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.ShareMessageOperateParam;
import com.torneto.service.service.result.GeneralRailHttpResult;

/**
 * Performs a share-message operation over the rail channel and reports only a result code.
 */
public class ShareMessageOperateAction extends ServiceAction {
	@Override
	public ServiceResult doAction() {

		ServerClient serverClient = getServerClient();
		ShareMessageOperateParam param = (ShareMessageOperateParam) this
				.getServiceParam();
		param.setSession(serverClient.getSessionID());
		
		GeneralRailHttpResult result = new GeneralRailHttpResult();
		MPlanetMessage rsp = null;
		if (param.getReq() != null) {
			rsp = serverClient.sendRailHttpMessage4json("",
					param.getReq());
			// 通过 HTTP 方式获取 Server 响应
		}

		// The raw response, or null if getReq() was null, decides the code.
		result.setResultCode(rsp);
		return result;
	}
}

package com.torneto.service.service.action;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.P2PTermGenRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.SetTermHomeModelParam;
import com.torneto.service.service.result.SetTermHomeModelResult;

/**
 * Sends a home-model setting straight to the terminal, not to the server.
 */
public class SetTermHomeModelAction extends ServiceAction {
	@Override
	public ServiceResult doAction() {
		Service service = Service.getInstance();
		SetTermHomeModelParam param = (SetTermHomeModelParam) getServiceParam();
		SetTermHomeModelResult result = new SetTermHomeModelResult();
		
		MPlanetMessage rsp = service.sendReqToTerminal(param.getReq());
		// Only a P2PTermGenRsp is stored; null or another reply type leaves the result empty.
		if (rsp instanceof P2PTermGenRsp) {
			result.setTermGenRsp((P2PTermGenRsp)rsp);
		}
		return result;
	}
}

/*
 * Sends the caller's time-sync request to the terminal and stores the terminal's generic reply in
 * the result unchanged.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.P2PTermGenRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.SyncTimeParam;
import com.torneto.service.service.result.SyncTimeResult;

public class SyncTimeAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		Service service = Service.getInstance();
		SyncTimeParam param = (SyncTimeParam) getServiceParam();

		SyncTimeResult result = new SyncTimeResult();

		MPlanetMessage rsp = service.sendReqToTerminal(param.getReq());
		// When the reply is missing or of another type, the result's reply stays unset.
		if (rsp instanceof P2PTermGenRsp) {
			result.setTermGenRsp((P2PTermGenRsp) rsp);
		}

		return result;
	}
}

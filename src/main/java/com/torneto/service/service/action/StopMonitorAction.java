/*
 * Stops monitoring by halting the local media thread on the P2P client and then sending the
 * caller's stop request to the terminal, keeping the terminal's generic reply in the result.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.P2PClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.P2PTermGenRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.StopMonitorParam;
import com.torneto.service.service.result.StopMonitorResult;

public class StopMonitorAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		Service service = Service.getInstance();
		StopMonitorParam param = (StopMonitorParam) getServiceParam();

		StopMonitorResult result = new StopMonitorResult();

		P2PClient p2pClient = service.getP2PClient();
		// Without a P2P client neither step runs and no reply is stored.
		if (p2pClient != null) {
			// The media thread stops before the terminal is contacted, so it ends even if the
			// terminal never answers.
			p2pClient.stopMediaThread();

			MPlanetMessage rsp = service.sendReqToTerminal(param.getStopMonitorReq());
			if (rsp instanceof P2PTermGenRsp) {
				result.setTermGenRsp((P2PTermGenRsp) rsp);
			}
		}
		return result;
	}
}

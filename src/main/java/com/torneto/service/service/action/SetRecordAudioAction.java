package com.torneto.service.service.action;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.P2PTermGenRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.SetRecordAudioParam;
import com.torneto.service.service.result.SetRecordAudioResult;

/**
 * Sends a record-audio request straight to the terminal, not to the server.
 */
public class SetRecordAudioAction extends ServiceAction {
	@Override
	public ServiceResult doAction() {
		Service service = Service.getInstance();
		SetRecordAudioParam param = (SetRecordAudioParam) getServiceParam();
		SetRecordAudioResult result = new SetRecordAudioResult();
		
		MPlanetMessage rsp = service.sendReqToTerminal(param.getReq());
		// Only a P2PTermGenRsp is kept; null or any other reply leaves the result without one.
		if (rsp instanceof P2PTermGenRsp) {
			result.setTermGenRsp((P2PTermGenRsp)rsp);
		}
		return result;
	}
}

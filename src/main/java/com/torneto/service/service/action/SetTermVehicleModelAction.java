package com.torneto.service.service.action;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.P2PTermGenRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.SetTermVehicleModelParam;
import com.torneto.service.service.result.SetTermVehicleModelResult;

/**
 * Sends a vehicle-model setting straight to the terminal, not to the server.
 */
public class SetTermVehicleModelAction extends ServiceAction {
	@Override
	public ServiceResult doAction() {
		Service service = Service.getInstance();
		SetTermVehicleModelParam param = (SetTermVehicleModelParam) getServiceParam();
		SetTermVehicleModelResult result = new SetTermVehicleModelResult();
		
		MPlanetMessage rsp = service.sendReqToTerminal(param.getReq());
		// Only a P2PTermGenRsp is stored; null or another reply type leaves the result empty.
		if (rsp instanceof P2PTermGenRsp) {
			result.setTermGenRsp((P2PTermGenRsp)rsp);
		}
		return result;
	}
}

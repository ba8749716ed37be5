/*
 * Forwards the prebuilt Wi-Fi password request from the parameter to the terminal through the
 * Service singleton. It returns a result holding the reply only when that reply is a general
 * P2PTermGenRsp.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.P2PTermGenRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.ModifyWifiPasswordParam;
import com.torneto.service.service.result.ModifyWifiPasswordResult;

public class ModifyWifiPasswordAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		Service service = Service.getInstance();

		ModifyWifiPasswordParam param = (ModifyWifiPasswordParam) getServiceParam();

		ModifyWifiPasswordResult result = new ModifyWifiPasswordResult();
		MPlanetMessage rsp = service.sendReqToTerminal(param.getReq());
		// A null reply, or one of another message type, leaves the result's terminal response
		// unset.
		if(rsp instanceof P2PTermGenRsp){
			result.setTermGenRsp((P2PTermGenRsp)rsp);
		}
		return result;
	}

}

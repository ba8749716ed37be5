/*
 * Forwards the prebuilt video-quality request held by the parameter to the terminal via the
 * Service singleton. It returns a result that carries the terminal's reply only when that reply is
 * a general P2PTermGenRsp.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.P2PTermGenRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.ModifyVideoQualityParam;
import com.torneto.service.service.result.ModifyVideoQualityResult;

public class ModifyVideoQualityAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		Service service = Service.getInstance();

		ModifyVideoQualityParam param = (ModifyVideoQualityParam) getServiceParam();

		ModifyVideoQualityResult result = new ModifyVideoQualityResult();
		MPlanetMessage rsp = service.sendReqToTerminal(param.getReq());
		// A null reply, or one of any other type, leaves the result's response unset; the empty
		// result is still returned.
		if(rsp instanceof P2PTermGenRsp){
			result.setTermGenRsp((P2PTermGenRsp)rsp);
		}

		return result;
	}

}

/*
 * Sends the watermark request already built into the parameter to the terminal via the Service
 * singleton. A general terminal reply, when one comes back, is stored on the returned result.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.P2PTermGenRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.ModifyWaterMarkParam;
import com.torneto.service.service.result.ModifyWaterMarkResult;

public class ModifyWaterMarkAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		Service service = Service.getInstance();
		
		ModifyWaterMarkParam param = (ModifyWaterMarkParam) getServiceParam();

		ModifyWaterMarkResult result = new ModifyWaterMarkResult();
		MPlanetMessage rsp = service.sendReqToTerminal(param.getReq());
		// Any reply that is null or not a P2PTermGenRsp is dropped, and the result goes back with
		// its response unset.
		if(rsp instanceof P2PTermGenRsp){
			result.setTermGenRsp((P2PTermGenRsp)rsp);
		}
		return result;
	}

}

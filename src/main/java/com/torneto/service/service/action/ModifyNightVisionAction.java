/*
 * Passes the night-vision request from the param to the terminal via Service.sendReqToTerminal and
 * wraps the terminal's general response in the returned result; no local state changes.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.P2PTermGenRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.ModifyNightVisionParam;
import com.torneto.service.service.result.ModifyNightVisionResult;

public class ModifyNightVisionAction extends ServiceAction
{
	
	@Override
	public ServiceResult doAction()
	{
		Service service = Service.getInstance();
        
        ModifyNightVisionParam param = (ModifyNightVisionParam)getServiceParam();
		
		ModifyNightVisionResult modifyNightVisionResult = new ModifyNightVisionResult();
		
		MPlanetMessage rspMessage = service.sendReqToTerminal(param.getReq());

		// Only a P2PTermGenRsp is stored; with no reply or an unexpected type, the result keeps
		// its initial state.
		if(rspMessage instanceof P2PTermGenRsp)
			modifyNightVisionResult.setTermGenRsp((P2PTermGenRsp)rspMessage);

		return modifyNightVisionResult;
	}

	
}

/*
 * Forwards the terminal-name request from ModifyTermNameParam to the terminal via Service and
 * returns a ModifyTermNameResult wrapping the terminal's general response.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.P2PTermGenRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.ModifyTermNameParam;
import com.torneto.service.service.result.ModifyTermNameResult;

public class ModifyTermNameAction extends ServiceAction
{
	
	@Override
	public ServiceResult doAction()
	{
		Service service = Service.getInstance();
        
        ModifyTermNameParam param = (ModifyTermNameParam)getServiceParam();
		
		ModifyTermNameResult modifyTermNameResult = new ModifyTermNameResult();
		
		MPlanetMessage rspMessage = service.sendReqToTerminal(param.getReq());

		// If the reply is null or not a P2PTermGenRsp, nothing is attached to the result.
		if(rspMessage instanceof P2PTermGenRsp)
			modifyTermNameResult.setTermGenRsp((P2PTermGenRsp)rspMessage);

		return modifyTermNameResult;
	}

	
}

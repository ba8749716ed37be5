/*
 * Sends the request from ModifyTermApnParam to the terminal and returns a ModifyTermApnResult
 * holding only the terminal's result code.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.P2PTermGenRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.ModifyTermApnParam;
import com.torneto.service.service.result.ModifyTermApnResult;

public class ModifyTermApnAction extends ServiceAction
{
	
	@Override
	public ServiceResult doAction()
	{
		Service service = Service.getInstance();
        
        ModifyTermApnParam param = (ModifyTermApnParam)getServiceParam();
		
		ModifyTermApnResult modifyTermApnResult = new ModifyTermApnResult();
		
		MPlanetMessage rspMessage = service.sendReqToTerminal(param.getReq());

		// Unlike the other terminal setting actions, only the result code is copied, not the whole
		// P2PTermGenRsp; with no reply or another type, setResult is never called.
		if(rspMessage instanceof P2PTermGenRsp)
			modifyTermApnResult.setResult(((P2PTermGenRsp)rspMessage).getResult());

		return modifyTermApnResult;
	}

	
}

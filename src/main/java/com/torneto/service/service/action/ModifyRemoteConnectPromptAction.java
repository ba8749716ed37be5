/*
 * Relays the remote-connect prompt request from ModifyRemoteConnectPromptParam to the terminal
 * through Service and returns the terminal's general response inside a
 * ModifyRemoteConnectPromptResult; user data is not touched.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.P2PTermGenRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.ModifyRemoteConnectPromptParam;
import com.torneto.service.service.result.ModifyRemoteConnectPromptResult;

public class ModifyRemoteConnectPromptAction extends ServiceAction
{
	
	@Override
	public ServiceResult doAction()
	{
		Service service = Service.getInstance();
        
        ModifyRemoteConnectPromptParam param = (ModifyRemoteConnectPromptParam)getServiceParam();
		
		ModifyRemoteConnectPromptResult modifyRemoteConnectPromptResult = new ModifyRemoteConnectPromptResult();
		
		MPlanetMessage rspMessage = service.sendReqToTerminal(param.getReq());

		// A missing reply, or one that is not a P2PTermGenRsp, leaves the result without a
		// response.
		if(rspMessage instanceof P2PTermGenRsp)
			modifyRemoteConnectPromptResult.setTermGenRsp((P2PTermGenRsp)rspMessage);

		return modifyRemoteConnectPromptResult;
	}

	
}

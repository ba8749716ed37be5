/*
 * Sends the camera-move request held in ModifyCameraMoveParam to the terminal through Service and
 * returns the terminal's general response wrapped in a ModifyCameraMoveResult.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.P2PTermGenRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.ModifyCameraMoveParam;
import com.torneto.service.service.result.ModifyCameraMoveResult;

public class ModifyCameraMoveAction extends ServiceAction
{
	
	@Override
	public ServiceResult doAction()
	{
		Service service = Service.getInstance();
        
        ModifyCameraMoveParam param = (ModifyCameraMoveParam)getServiceParam();
		
		ModifyCameraMoveResult modifyCameraMoveResult = new ModifyCameraMoveResult();
		
		MPlanetMessage rspMessage = service.sendReqToTerminal(param.getReq());

		// A null reply or one of another type is not copied, and the result is returned as
		// constructed.
		if(rspMessage instanceof P2PTermGenRsp)
			modifyCameraMoveResult.setTermGenRsp((P2PTermGenRsp)rspMessage);

		return modifyCameraMoveResult;
	}

	
}

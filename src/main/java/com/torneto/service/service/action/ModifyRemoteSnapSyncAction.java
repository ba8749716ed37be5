/*
 * Sends the request held in ModifyRemoteSnapSyncParam to the terminal through Service and returns
 * a ModifyRemoteSnapSyncResult holding the terminal's general response, if one arrives.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.P2PTermGenRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.ModifyRemoteSnapSyncParam;
import com.torneto.service.service.result.ModifyRemoteSnapSyncResult;

public class ModifyRemoteSnapSyncAction extends ServiceAction
{
	
	@Override
	public ServiceResult doAction()
	{
		Service service = Service.getInstance();
        
        ModifyRemoteSnapSyncParam param = (ModifyRemoteSnapSyncParam)getServiceParam();
		
		ModifyRemoteSnapSyncResult modifyRemoteSnapSyncResult = new ModifyRemoteSnapSyncResult();
		
		MPlanetMessage rspMessage = service.sendReqToTerminal(param.getReq());

		// Only a P2PTermGenRsp is copied in; on null or another type, the caller gets the result
		// as constructed.
		if(rspMessage instanceof P2PTermGenRsp)
			modifyRemoteSnapSyncResult.setTermGenRsp((P2PTermGenRsp)rspMessage);

		return modifyRemoteSnapSyncResult;
	}

	
}

/*
 * Forwards the request from ModifyAcceptRemoteViewingParam over the logged-in server channel, and
 * on success stores the live-telecast invitation flag from the same param.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.ServerGenRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.ModifyAcceptRemoteViewingParam;
import com.torneto.service.service.result.ModifyAcceptRemoteViewingResult;
import com.torneto.service.service.user.UserDataManager;

/**
 * Sends the remote-viewing setting to the server and returns its general response. Local user data
 * and its cache change only when the server reports result 0, as for the push-message setting.
 */
public class ModifyAcceptRemoteViewingAction extends ServiceAction
{
	

	@Override
	public ServiceResult doAction()
	{
		ServerClient serverClient = getServerClient();
		

		ModifyAcceptRemoteViewingResult modifyAcceptRemoteViewingResult = new ModifyAcceptRemoteViewingResult();
		
        ModifyAcceptRemoteViewingParam param = (ModifyAcceptRemoteViewingParam)getServiceParam();
		
		// Uses sendRequest, the logged-in path, unlike the unlogged path that ModifyPasswordAction
		// can choose.
		MPlanetMessage rspMessage = serverClient.sendRequest(param.getReq());
		
		// Only a ServerGenRsp reply is copied; null or other types leave the result as
		// constructed.
		if(rspMessage instanceof ServerGenRsp)
			modifyAcceptRemoteViewingResult.setServerGenRsp((ServerGenRsp)rspMessage);
		
		if(modifyAcceptRemoteViewingResult.getResult()==0)
		{
			Service service = Service.getInstance();

			// The flag written is the one sent to the server, so local data mirrors what the
			// server accepted.
			service.getUserData().setRecvLiveTelecastInvitation(param.isReceive());

			UserDataManager userDataManager = service.getUserDataManager();
			
			// The cache write follows the in-memory change so the cache holds the new flag.
			userDataManager.saveToCache();
		}

		return modifyAcceptRemoteViewingResult;
	}

	
}

/*
 * Sends a caller-built request through the logged-in server client and copies a general server
 * response into the result. When that result is 0, it stores the push-message choice in the user
 * data and writes it to the cache.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.ServerGenRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.ModifyAcceptNotificationParam;
import com.torneto.service.service.result.ModifyAcceptNotificationResult;
import com.torneto.service.service.user.UserDataManager;

public class ModifyAcceptNotificationAction extends ServiceAction
{
	

	@Override
	public ServiceResult doAction()
	{
		ServerClient serverClient = getServerClient();
		

		ModifyAcceptNotificationResult modifyAcceptNotificationResult = new ModifyAcceptNotificationResult();
		
        ModifyAcceptNotificationParam param = (ModifyAcceptNotificationParam)getServiceParam();
		
		MPlanetMessage rspMessage = serverClient.sendRequest(param.getReq());
		
		// A null reply or one of another type leaves the general response unset.
		if(rspMessage instanceof ServerGenRsp)
			modifyAcceptNotificationResult.setServerGenRsp((ServerGenRsp)rspMessage);
		
		
		if(modifyAcceptNotificationResult.getResult()==0)
		{
			Service service = Service.getInstance();

			service.getUserData().setRecvPushMessage(param.isReceive());

			UserDataManager userDataManager = service.getUserDataManager();
			
			// Runs after the in-memory flag changes so the cache holds the new value.
			userDataManager.saveToCache();
		}

		return modifyAcceptNotificationResult;
	}

	
}

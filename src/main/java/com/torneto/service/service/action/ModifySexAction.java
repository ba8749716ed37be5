/*
 * Sends the caller's request over the logged-in server client and copies a general server response
 * into the result. On result 0, it writes the sex value from the param into the user data and
 * saves it to the cache. Unlike the nickname change, it emits no user update event.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.ServerGenRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.ModifySexParam;
import com.torneto.service.service.result.ModifySexResult;

public class ModifySexAction extends ServiceAction
{
	@Override
	public ServiceResult doAction()
	{
		ServerClient serverClient = getServerClient();


		ModifySexResult modifySexResult = new ModifySexResult();

		ModifySexParam param = (ModifySexParam)getServiceParam();

		MPlanetMessage rspMessage = serverClient.sendRequest(param.getReq());

		if(rspMessage instanceof ServerGenRsp)
			modifySexResult.setServerGenRsp((ServerGenRsp)rspMessage);

		if(modifySexResult.getResult()==0)
		{
			Service service = Service.getInstance();

			//save userdata

			service.getUserData().setSex(param.getSex());

			// Saving after the set keeps the cache in step with memory.
			service.getUserDataManager().saveToCache();
		}

		return modifySexResult;
	}


}

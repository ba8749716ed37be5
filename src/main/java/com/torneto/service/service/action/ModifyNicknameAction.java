/*
 * Sends the nickname change over the logged-in server client. On result 0, it writes the new
 * nickname into the user data, saves it to the cache and emits a TEXT-type user update event.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.ServerGenRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.event.UserDataUpdateEvent;
import com.torneto.service.service.param.ModifyNicknameParam;
import com.torneto.service.service.result.ModifyNicknameResult;

public class ModifyNicknameAction extends ServiceAction
{

	@Override
	public ServiceResult doAction()
	{
		ServerClient serverClient = getServerClient();


		ModifyNicknameResult modifyNicknameResult = new ModifyNicknameResult();

		ModifyNicknameParam param = (ModifyNicknameParam)getServiceParam();

		MPlanetMessage rspMessage = serverClient.sendRequest(param.getReq());

		// Null or other reply types are not copied into the result.
		if(rspMessage instanceof ServerGenRsp)
			modifyNicknameResult.setServerGenRsp((ServerGenRsp)rspMessage);

		if(modifyNicknameResult.getResult()==0)
		{
			Service service = Service.getInstance();

			//save userdata

			service.getUserData().setNickname(param.getNickName());

			service.getUserDataManager().saveToCache();

			//emit user update event

			UserDataUpdateEvent userDataUpdateEvent = new UserDataUpdateEvent();

			userDataUpdateEvent.setDataType(UserDataUpdateEvent.DataType.TEXT);

			// Listeners receive the user data after the nickname and cache update, so they see the
			// new value.
			userDataUpdateEvent.setUserData(service.getUserData());

			service.emitServiceEvent(userDataUpdateEvent);
		}

		return modifyNicknameResult;
	}


}

/*
 * Uploads a new head portrait to the server over TCP. When the server's general response carries
 * result 0, it saves the same JPEG bytes locally through UserDataManager and emits a HEAD-type
 * user update event with the current user data.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.ServerGenRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.event.UserDataUpdateEvent;
import com.torneto.service.service.param.ModifyHeadPortraitParam;
import com.torneto.service.service.result.ModifyHeadPortraitResult;
import com.torneto.service.service.user.UserDataManager;

public class ModifyHeadPortraitAction extends ServiceAction
{
	@Override
	public ServiceResult doAction()
	{

		Service service = Service.getInstance();

		ModifyHeadPortraitParam param = (ModifyHeadPortraitParam)getServiceParam();


		ModifyHeadPortraitResult modifyHeadPortraitResult = new ModifyHeadPortraitResult();
		

		MPlanetMessage rspMessage = service.getServerClient().sendTcpMessage(param.getModifyReq());

		if(rspMessage instanceof ServerGenRsp)
		{
			modifyHeadPortraitResult.setServerGenRsp((ServerGenRsp) rspMessage);

			// The success check sits inside the type check, so the local save and the event happen
			// only when a ServerGenRsp actually arrived.
			if(modifyHeadPortraitResult.getResult()==0)
			{
				UserDataManager userDataManager = service.getUserDataManager();


				// The saved image is taken from the request that was sent, so local data matches
				// what the server accepted.
				userDataManager.saveHeadPortrait(param.getModifyReq().getJpeg());

				//emit user update event
				UserDataUpdateEvent userDataUpdateEvent = new UserDataUpdateEvent();

				userDataUpdateEvent.setDataType(UserDataUpdateEvent.DataType.HEAD);
				userDataUpdateEvent.setUserData(userDataManager.getUserData());

				service.emitServiceEvent(userDataUpdateEvent);
			}
		}



		return modifyHeadPortraitResult;
	}

}

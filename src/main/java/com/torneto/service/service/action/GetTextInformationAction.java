/*
 * Requests text information from the server and copies the reply into a GetTextInformationResult.
 * querySucceed shows whether a GetTextInformationRsp came back.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.GetTextInfomationReq;
import com.torneto.service.net.msg.server.GetTextInformationRsp;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.result.GetTextInformationResult;
import com.torneto.service.service.user.Sex;

public class GetTextInformationAction extends ServiceAction {
	public GetTextInformationAction() {
		super();
	}

	@Override
	public ServiceResult doAction() {

		ServerClient serverClient = getServerClient();
		GetTextInformationResult result = new GetTextInformationResult();

		MPlanetMessage rsp = serverClient
				.sendRequest(new GetTextInfomationReq());

		if (rsp instanceof GetTextInformationRsp) {
			GetTextInformationRsp getTextInformationRsp = (GetTextInformationRsp) rsp;
			result.setQuerySucceed(true);
			result.setNickname(getTextInformationRsp.getNickname());
			// The sex byte is converted through Sex.fromByte rather than copied raw.
			result.setSex(Sex.fromByte(getTextInformationRsp.getSex()));
			result.setIsAcceptNotification(getTextInformationRsp
					.getIsAcceptNotification());
			result.setIsAcceptRemoteViewing(getTextInformationRsp
					.getIsAcceptRemoteViewing());
			result.setGold(getTextInformationRsp.getGold());
			// The third-party info is stored as its JSON string, read from the nested object that
			// the reply carries.
			result.setJson(getTextInformationRsp.getThirdPartInfoString()
					.getJson());
		} else {
			// Any other reply, null included, only marks the query as failed and leaves every
			// other field unset.
			result.setQuerySucceed(false);
		}
		return result;
	}
}

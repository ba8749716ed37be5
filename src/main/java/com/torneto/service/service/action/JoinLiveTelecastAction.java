/*
 * Passes the JoinLiveTelecastParam to the LiveTelecast singleton's joinLiveTelecast and returns
 * whatever result it builds. A parameter of any other type makes the cast throw.
 */
package com.torneto.service.service.action;

import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.livetelecast.LiveTelecast;
import com.torneto.service.service.param.JoinLiveTelecastParam;

public class JoinLiveTelecastAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		LiveTelecast liveTelecast = LiveTelecast.getInstance();
		JoinLiveTelecastParam param = (JoinLiveTelecastParam)getServiceParam();
		return liveTelecast.joinLiveTelecast(param);
	}
}

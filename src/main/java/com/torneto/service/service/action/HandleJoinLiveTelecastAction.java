/*
 * Hands a join-live-telecast request to the LiveTelecast singleton and returns its result
 * unchanged. The parameter must be a HandleJoinLiveTelecastParam, or the cast throws
 * ClassCastException.
 */
package com.torneto.service.service.action;

import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.livetelecast.LiveTelecast;
import com.torneto.service.service.param.HandleJoinLiveTelecastParam;

public class HandleJoinLiveTelecastAction extends ServiceAction {
	@Override
	public ServiceResult doAction() {
		LiveTelecast liveTelecast = LiveTelecast.getInstance();
		HandleJoinLiveTelecastParam param = (HandleJoinLiveTelecastParam)getServiceParam();
		return liveTelecast.handleJoinLiveTelecast(param);
	}
}

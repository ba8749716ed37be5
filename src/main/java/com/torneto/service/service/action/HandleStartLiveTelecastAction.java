/*
 * Hands a start-live-telecast request to the LiveTelecast singleton and returns its result
 * unchanged. The parameter must be a HandleStartLiveTelecastParam, or the cast throws
 * ClassCastException.
 */
package com.torneto.service.service.action;

import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.livetelecast.LiveTelecast;
import com.torneto.service.service.param.HandleStartLiveTelecastParam;

public class HandleStartLiveTelecastAction extends ServiceAction {
	@Override
	public ServiceResult doAction() {
		LiveTelecast liveTelecast = LiveTelecast.getInstance();
		HandleStartLiveTelecastParam param = (HandleStartLiveTelecastParam)getServiceParam();
		return liveTelecast.handleStartLiveTelecast(param);
	}
}

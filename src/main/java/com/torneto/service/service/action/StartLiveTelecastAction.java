package com.torneto.service.service.action;

import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.livetelecast.LiveTelecast;
import com.torneto.service.service.param.StartLiveTelecastParam;

/**
 * Hands the live-telecast start to the LiveTelecast singleton, which builds the result.
 */
public class StartLiveTelecastAction extends ServiceAction {

	@Override
	public ServiceResult doAction() {
		return LiveTelecast.getInstance().startLiveTelecast((StartLiveTelecastParam)getServiceParam());
	}

}

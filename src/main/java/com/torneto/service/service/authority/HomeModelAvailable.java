/*
 * Passes when a terminal is selected and its variety is anything other than OFFICIAL. With no
 * selection it fails before the variety is read, and the variety must be non-null because equals
 * is called on it.
 */
package com.torneto.service.service.authority;

import com.torneto.service.SDKInitializer;
import com.torneto.service.net.util.ConnectionModule.ConnectionState;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.user.UserData;
import com.torneto.service.service.user.UserIdentity;

public class HomeModelAvailable extends AuthorityCondition {

	public HomeModelAvailable() {
		super(SDKInitializer.getContext().getResources().getIdentifier("sdk_home_model_error", "string", SDKInitializer.getContext().getPackageName()));
	}

	@Override
	public boolean match(UserIdentity userIdentity, UserData userData, ConnectionState termConnState, TermInfo selectedTerm, StringBuffer errorMsgBuffer) {
		return selectedTerm != null && !selectedTerm.getTermVariety().equals(TermInfo.TermVariety.OFFICIAL);
	}

}

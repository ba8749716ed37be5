/*
 * Passes when a terminal is selected and it does not report the TF_CARD fault. The terminal
 * checked is the selected one handed in by the base class, connected or not, and a missing
 * selection fails with sdk_sd_not_available.
 */
package com.torneto.service.service.authority;

import com.torneto.service.SDKInitializer;
import com.torneto.service.net.util.ConnectionModule.ConnectionState;
import com.torneto.service.service.TermFault;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.user.UserData;
import com.torneto.service.service.user.UserIdentity;

public class SDAvailable extends AuthorityCondition {
	
	public SDAvailable() {
		super(SDKInitializer.getContext().getResources().getIdentifier("sdk_sd_not_available", "string", SDKInitializer.getContext().getPackageName()));
	}

	@Override
	public boolean match(UserIdentity userIdentity, UserData userData, ConnectionState termConnState, TermInfo connTerm, StringBuffer errorMsgBuffer) {
		return connTerm != null && !connTerm.hasFault(TermFault.TF_CARD);
	}

}

/*
 * Passes only while the selected terminal's connection state is LOGIN. Any other state, including
 * null, fails with the sdk_connect_any_term message, and user data and terminal info are not read.
 */
package com.torneto.service.service.authority;

import com.torneto.service.SDKInitializer;
import com.torneto.service.net.util.ConnectionModule.ConnectionState;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.user.UserData;
import com.torneto.service.service.user.UserIdentity;

public class ConnectTerminalCondition extends AuthorityCondition {

	public ConnectTerminalCondition() {
		super(SDKInitializer.getContext().getResources().getIdentifier("sdk_connect_any_term", "string", SDKInitializer.getContext().getPackageName()));
	}

	@Override
	public boolean match(UserIdentity userIdentity, UserData userData, ConnectionState termConnState, TermInfo connTerm, StringBuffer errorMsgBuffer) {
		return termConnState == ConnectionState.LOGIN;
	}

}

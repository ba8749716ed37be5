/*
 * Passes when the user data reports a bind list, whatever terminal is selected or connected. Menus
 * gated on it can therefore appear with no terminal selected, and failure gives the
 * sdk_select_or_bound_any_term message.
 */
package com.torneto.service.service.authority;

import com.torneto.service.SDKInitializer;
import com.torneto.service.net.util.ConnectionModule.ConnectionState;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.user.UserData;
import com.torneto.service.service.user.UserIdentity;

public class HasBindTerminalCondition extends AuthorityCondition {

	public HasBindTerminalCondition() {
		super(SDKInitializer.getContext().getResources().getIdentifier("sdk_select_or_bound_any_term", "string", SDKInitializer.getContext().getPackageName()));
	}
	
	@Override
	public boolean match(UserIdentity userIdentity, UserData userData, ConnectionState termConnState, TermInfo connTerm, StringBuffer errorMsgBuffer) {
		return userData.isHasBindList();
	}

}

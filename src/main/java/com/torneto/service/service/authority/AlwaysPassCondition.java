/*
 * A condition whose check returns true in every state, so a matcher holding only it stays matched.
 * Its sdk_always_pass message is loaded but never appended, because the base class adds messages
 * only on failure.
 */
package com.torneto.service.service.authority;

import com.torneto.service.SDKInitializer;
import com.torneto.service.net.util.ConnectionModule.ConnectionState;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.user.UserData;
import com.torneto.service.service.user.UserIdentity;

public class AlwaysPassCondition extends AuthorityCondition {

	public AlwaysPassCondition() {
		super(SDKInitializer.getContext().getResources().getIdentifier("sdk_always_pass", "string", SDKInitializer.getContext().getPackageName()));
	}

	@Override
	public boolean match(UserIdentity userIdentity, UserData userData, ConnectionState termConnState, TermInfo connTerm, StringBuffer errorMsgBuffer) {
		return true;
	}

}

/*
 * Accepts either the OFFLINE or ONLINE user identity, so passing it does not imply OnlineCondition
 * passes. Every other identity fails with the sdk_has_no_account message, and terminal state is
 * ignored.
 */
package com.torneto.service.service.authority;

import com.torneto.service.SDKInitializer;
import com.torneto.service.net.util.ConnectionModule.ConnectionState;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.user.UserData;
import com.torneto.service.service.user.UserIdentity;

public class RealLoginCondition extends AuthorityCondition {
	
	public RealLoginCondition() {
		super(SDKInitializer.getContext().getResources().getIdentifier("sdk_has_no_account", "string", SDKInitializer.getContext().getPackageName()));
	}

	@Override
	public boolean match(UserIdentity userIdentity, UserData userData, ConnectionState termConnState, TermInfo connTerm, StringBuffer errorMsgBuffer) {
		return (userIdentity == UserIdentity.OFFLINE || userIdentity == UserIdentity.ONLINE);
	}

}

/*
 * Passes only for the ONLINE user identity, so OFFLINE fails here even though it satisfies
 * RealLoginCondition. The failure text is the sdk_server_offline string, and no terminal state is
 * read.
 */
package com.torneto.service.service.authority;

import com.torneto.service.SDKInitializer;
import com.torneto.service.net.util.ConnectionModule.ConnectionState;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.user.UserData;
import com.torneto.service.service.user.UserIdentity;

public class OnlineCondition extends AuthorityCondition {

	public OnlineCondition() {
		super(SDKInitializer.getContext().getResources().getIdentifier("sdk_server_offline", "string", SDKInitializer.getContext().getPackageName()));
	}

	@Override
	public boolean match(UserIdentity userIdentity, UserData userData, ConnectionState termConnState, TermInfo connTerm, StringBuffer errorMsgBuffer) {
		return userIdentity == UserIdentity.ONLINE;
	}

}

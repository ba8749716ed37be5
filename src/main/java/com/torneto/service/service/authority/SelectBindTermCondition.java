/*
 * Passes only when a terminal is selected and its bind state is BIND_BY_YOU. Any other bind state,
 * or no selection, fails with the sdk_select_bind_term message, and connection state is not
 * checked, which is why AuthorityManager chains CONNECT_TERM_CONDITION where needed.
 */
package com.torneto.service.service.authority;

import com.torneto.service.SDKInitializer;
import com.torneto.service.net.util.ConnectionModule.ConnectionState;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.user.UserData;
import com.torneto.service.service.user.UserIdentity;

public class SelectBindTermCondition extends AuthorityCondition {

	public SelectBindTermCondition() {
		super(SDKInitializer.getContext().getResources().getIdentifier("sdk_select_bind_term", "string", SDKInitializer.getContext().getPackageName()));
	}
	
	@Override
	public boolean match(UserIdentity userIdentity, UserData userData, ConnectionState termConnState, TermInfo connTerm, StringBuffer errorMsgBuffer) {
		return connTerm != null && connTerm.getBindState() == TermInfo.BindState.BIND_BY_YOU;
	}

}

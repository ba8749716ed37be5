/*
 * Fails unconditionally, so any matcher it joins ends unmatched with the sdk_function_borbiden
 * message, and conditions chained after it are never evaluated. AuthorityManager uses it for both
 * showing and running the live telecast features.
 */
package com.torneto.service.service.authority;

import com.torneto.service.SDKInitializer;
import com.torneto.service.net.util.ConnectionModule.ConnectionState;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.user.UserData;
import com.torneto.service.service.user.UserIdentity;

// 临时禁用所有功能的权限
public class FunctionForbiddenCondition extends AuthorityCondition {

	public FunctionForbiddenCondition() {
		super(SDKInitializer.getContext().getResources().getIdentifier("sdk_function_borbiden", "string", SDKInitializer.getContext().getPackageName()));
	}

	@Override
	public boolean match(UserIdentity userIdentity, UserData userData, ConnectionState termConnState, TermInfo connTerm, StringBuffer errorMsgBuffer) {
		return false;
	}
	
}

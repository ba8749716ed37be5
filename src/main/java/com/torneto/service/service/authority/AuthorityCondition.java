/*
 * Base for every authority check. A subclass supplies the five-argument test, and the one-argument
 * match reads the user identity, user data, selected terminal and that terminal's connection state
 * from the Service singleton at call time and passes them in. The failure message is fixed at
 * construction, either as text or as a string resource id resolved through the SDK context.
 */
package com.torneto.service.service.authority;

import com.torneto.service.SDKInitializer;
import com.torneto.service.net.util.ConnectionModule.ConnectionState;
import com.torneto.service.service.Service;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.TermManager;
import com.torneto.service.service.user.UserData;
import com.torneto.service.service.user.UserIdentity;

public abstract class AuthorityCondition {
	
	private String errorMessage = null;
	
	public AuthorityCondition(int errorMessageResourceId) {
		this.setErrorMessage(SDKInitializer.getContext().getResources().getString(errorMessageResourceId));
	}
	
	public AuthorityCondition(String errorMessage) {
		this.setErrorMessage(errorMessage);
	}
	
	protected void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	protected String getErrorMessage() {
		return errorMessage;
	}
	
	protected static String loadString(int resId) {
		return SDKInitializer.getContext().getResources().getString(resId);
	}
	
	public boolean match(StringBuffer errorMsgBuffer) {
		Service service = Service.getInstance();
		TermManager termManager = service.getTermManager();
		UserIdentity userIdentity = service.getUserIdentity();
		UserData userData = service.getUserData();
		ConnectionState termConnState = termManager.getSelectedTermState();
		TermInfo selectedTerm = termManager.getSelectedTerminal();
		boolean ret = match(userIdentity, userData, termConnState, selectedTerm, errorMsgBuffer);
		// A subclass may write a more specific reason into the buffer. The stored message is only
		// a fallback for a failed check that left the buffer empty, and a passing check never
		// touches the buffer, which must not be null.
		if(!ret && errorMsgBuffer.length() == 0) {
			errorMsgBuffer.append(getErrorMessage());
		}
		return ret;
	}
	
	public abstract boolean match(UserIdentity userIdentity, UserData userData, ConnectionState termConnState, TermInfo connTerm, StringBuffer errorMsgBuffer);
	
}

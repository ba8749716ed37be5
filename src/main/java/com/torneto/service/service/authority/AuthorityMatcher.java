/*
 * Folds conditions into one verdict. It starts matched, and each match call evaluates its
 * condition only while still matched, so the first failure fixes both result and message. With no
 * conditions added, the result is matched with a null message.
 */
package com.torneto.service.service.authority;

public class AuthorityMatcher {
	
	private boolean match = true;
	private String errorMessage = null;
	
	public AuthorityMatcher() {}
	
	public static AuthorityMatcher create() {
		return new AuthorityMatcher();
	}
	
	public boolean isMatch() {
		return match;
	}
	
	public void setMatch(boolean match) {
		this.match = match;
	}
	
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public String getErrorMessage() {
		return this.errorMessage;
	}
	
	public AuthorityMatcher match(AuthorityCondition cond) {
		StringBuffer errorMsgBuffer = new StringBuffer(); 
		// In a connect-then-SD chain with no logged-in terminal, the SD check is never called.
		if(isMatch() && !cond.match(errorMsgBuffer)) {
			setMatch(false);
			setErrorMessage(errorMsgBuffer.toString());
		}
		return this;
	}
	
	/**
	 * The present form drops the error message.
	 */
	public PresentAuthority getPresentAuthority() {
		PresentAuthority presentAuthority = new PresentAuthority();
		presentAuthority.setVisible(isMatch());
		return presentAuthority;
	}

	public ExecutableAuthority getExecutableAuthority() {
		return new ExecutableAuthority(isMatch(), getErrorMessage());
	}

}

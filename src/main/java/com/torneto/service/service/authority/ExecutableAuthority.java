/*
 * Action result produced by AuthorityMatcher: whether the action may run and, when not, the first
 * failing condition's reason. When the action is executable, the matcher supplies a null message.
 */
package com.torneto.service.service.authority;

public class ExecutableAuthority {
	
	private boolean executable;
	private String errorMessage;
	
	public ExecutableAuthority(boolean executable, String errorMessage) {
		setExecutable(executable);
		setErrorMessage(errorMessage);
	}

	public void setExecutable(boolean executable) {
		this.executable = executable;
	}

	public boolean isExecutable() {
		return executable;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
}

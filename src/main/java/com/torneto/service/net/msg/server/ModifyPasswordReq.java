/*
 * Password-change request that authenticates either by verification code or by old password,
 * chosen through authType. The no-argument constructor leaves every field unset, so authType is 0
 * (AUTH_BY_VERIFY_CODE) until it is changed. The two-argument constructor selects the old-password
 * path instead and fills only the two password fields.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

public class ModifyPasswordReq extends ServerRequestMessage {
	
	public static final byte AUTH_BY_VERIFY_CODE = 0; // 以验证码方式修改密码
	
	public static final byte AUTH_BY_OLD_PASSWORD = 1; 	// 以旧密码方式修改密码
	
	// 验证方式 0： 验证码， 1： 旧密码
	@DefinitionOrder(order = 1)
	private byte authType;

	@DefinitionOrder(order = 2)
	@VarStringAnnotation(length = 12)
	private String userName;
	
	@DefinitionOrder(order = 3)
	@VarStringAnnotation(length = 7)
	private String verifyCode;
	
	/**
	 * oldPswd and newPswd have the same declared length of 13, while verifyCode has 7 and userName
	 * has 12.
	 */
	@DefinitionOrder(order = 4)
	@VarStringAnnotation(length = 13)
	private String oldPswd;

	@DefinitionOrder(order = 5)
	@VarStringAnnotation(length = 13)
	private String newPswd;

	/**
	 * Leaves every field at its default, so callers must set authType and the matching credential
	 * fields themselves through the setters.
	 */
	public ModifyPasswordReq() {
		
	}
	
	/**
	 * Sets authType to AUTH_BY_OLD_PASSWORD, and leaves userName and
	 * verifyCode null.
	 */
	public ModifyPasswordReq(String oldPswd, String newPswd) {
		this.authType = AUTH_BY_OLD_PASSWORD;
		this.oldPswd = oldPswd;
		this.newPswd = newPswd;
	}

	public String getOldPswd() {
		return oldPswd;
	}

	public void setOldPswd(String oldPswd) {
		this.oldPswd = oldPswd;
	}

	public String getNewPswd() {
		return newPswd;
	}

	public void setNewPswd(String newPswd) {
		this.newPswd = newPswd;
	}

	public void setAuthType(byte authType) {
		this.authType = authType;
	}

	public byte getAuthType() {
		return authType;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}
}

/*
 * Phone registration request carrying the number, password, nickname, verification code and user
 * group in DefinitionOrder ranks 1 to 5. The four-argument constructor fills the strings but not
 * userGroup, which stays 0 until setUserGroup is called.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

public class PhoneRegistReq extends ServerRequestMessage {

	@DefinitionOrder(order = 1)
	@VarStringAnnotation(length = 12)
	private String phone;
	
	@DefinitionOrder(order = 2)
	@VarStringAnnotation(length = 13)
	private String passwd;
	
	@DefinitionOrder(order = 3)
	@VarStringAnnotation(length = 41)
	private String nick;

	@DefinitionOrder(order = 4)
	@VarStringAnnotation(length = 7)
	private String verifyCode;

	@DefinitionOrder(order = 5)
	private int userGroup;
	
	/**
	 * Leaves all fields null or 0, for callers that fill them through the setters.
	 */
	public PhoneRegistReq() {
		
	}
	
	/**
	 * The last argument is stored in verifyCode; userGroup is not a parameter here and remains 0.
	 */
	public PhoneRegistReq(String phone, String passwd, String nick, String code) {
		this.phone = phone;
		this.passwd = passwd;
		this.nick = nick;
		this.verifyCode = code;
	}
	
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getVerifyCode() {
		return verifyCode;
	}
	
	public void setVerifyCode(String code) {
		this.verifyCode = code;
	}
	
	public int getUserGroup() {
		return userGroup;
	}
	
	public void setUserGroup(int userGroup) {
		this.userGroup = userGroup;
	}
}

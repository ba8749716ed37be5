/*
 * Sends new Wi-Fi settings to the terminal in a fixed order: authentication type, then encryption
 * algorithm, then password. The reply is ModifyWifiPasswordRsp.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * 终端修改wifi密码请求
 * 该请求消息对应的终端响应消息为ModifyWifiPasswordRsp
 *
 */
public class ModifyWifiPasswordReq extends P2PRequestMessage {

	
	/**
	 * Endcy_arithmetic	（1字节无符号数）
	 * 0：AES
	 * 1：TKIP
	 */
	public static final byte ENCRYPT_AES = 0;
	
	/**
	 * The encryption codes are 0 for AES and 1 for TKIP.
	 */
	public static final byte ENCRYPT_TKIP = 1;
	
	/**
	 * auth_type	（1字节无符号数）	
	 * 0：OPEN	不需要密码
	 * 1：WPA_PSK
	 * 2：WPA2_PSK
	 * 3：WEP
	 */
	public static final byte AUTH_NO_PASSWD = 0;
	
	/**
	 * The authentication codes run from 0 (OPEN, no password) to 3 (WEP).
	 */
	public static final byte AUTH_WPA_PSK = 1;
	
	public static final byte AUTH_WPA2_PSK = 2;
	
	public static final byte AUTH_WEP = 3;
	
	
	
	// 认证类型
	@DefinitionOrder(order = 1)
	private byte authType;
	
	// 加密算法
	@DefinitionOrder(order = 2)
	private byte encryptArithmetic;

	// 密钥 
	@DefinitionOrder(order = 3)
	@VarStringAnnotation(length = 64)
	private String password;

	/**
	 * Returns one of the AUTH_ codes at order 1; no setter checks the range 0 to 3.
	 */
	public byte getAuthType() {
		return authType;
	}

	public void setAuthType(byte authType) {
		this.authType = authType;
	}

	/**
	 * Returns the ENCRYPT_ code at order 2.
	 */
	public byte getEncryptArithmetic() {
		return encryptArithmetic;
	}

	public void setEncryptArithmetic(byte encryptArithmetic) {
		this.encryptArithmetic = encryptArithmetic;
	}

	

	/**
	 * The password field is order 3, with an annotated length of 64 that the setter does not
	 * enforce.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	
}

package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * 第三方注册: the fields of PhoneRegistReq followed by the third-party account as in
 * ThirdPartLoginReq.
 */
public class ThirdPartRegisterReq extends ServerRequestMessage {

	@DefinitionOrder(order = 1)
	@VarStringAnnotation(length = 12)
	private String username;

	@DefinitionOrder(order = 2)
	@VarStringAnnotation(length = 13)
	private String password;

	@DefinitionOrder(order = 3)
	@VarStringAnnotation(length = 41)
	private String nickname;

	@DefinitionOrder(order = 4)
	@VarStringAnnotation(length = 7)
	private String messageCode;

	@DefinitionOrder(order = 5)
	private int groupId;

	@DefinitionOrder(order = 6)
	private byte type;

	@DefinitionOrder(order = 7)
	private short length;

	@DefinitionOrder(order = 8)
	@VarStringAnnotation(length = -1)
	private String uid;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setMessageCode(String messageCode) {
		this.messageCode = messageCode;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void setLength(short length) {
		this.length = length;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}

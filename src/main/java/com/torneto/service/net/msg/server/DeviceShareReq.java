package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * 分享设备: share type, the device sn and the account it is shared with.
 */
public class DeviceShareReq extends ServerRequestMessage {

	@DefinitionOrder(order = 1)
	private byte type;

	@DefinitionOrder(order = 2)
	@VarStringAnnotation(length = 21)
	private String sn;

	@DefinitionOrder(order = 3)
	@VarStringAnnotation(length = 12)
	private String account;

	public void setType(byte type) {
		this.type = type;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}

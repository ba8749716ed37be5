package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * 终端切换到家庭模式，连接给定的家庭wifi。
 * 字段长度与QueryParamRsp中的wifiName、wifiPassword相同
 */
public class SetTermHomeModelReq extends P2PRequestMessage {

	// 家庭wifi名称
	@DefinitionOrder(order = 1)
	@VarStringAnnotation(length = 63)
	private String wifiName;

	// 家庭wifi密码
	@DefinitionOrder(order = 2)
	@VarStringAnnotation(length = 63)
	private String wifiPassword;

	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}

	public void setWifiPassword(String wifiPassword) {
		this.wifiPassword = wifiPassword;
	}
}

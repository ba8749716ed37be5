package com.torneto.service.net.msg.server;

import java.util.List;

/**
 * Rail request "addMaintain": one maintenance record with its files and working hours.
 */
public class MaintainReq extends RailDeviceGeneralReq {
	private String userName;
	private String id;
	private String operator;
	private String operator_at;
	private String content;
	private String reason;
	private List<String> file;
	private double hour;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setOperator_at(String operator_at) {
		this.operator_at = operator_at;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setFile(List<String> file) {
		this.file = file;
	}

	public void setHour(double hour) {
		this.hour = hour;
	}
}

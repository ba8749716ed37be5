package com.torneto.service.service.result;

import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.flow.FlowInfo;

import java.util.List;

/**
 * Mirrors FlowRsp. resultCode stays -1 when no FlowRsp arrived.
 */
public class FlowResult extends ServiceResult {
	// 0：成功  1：不是本平台的SIM卡
	private byte resultCode = -1;
	private List<FlowInfo> flowList;

	public byte getResultCode() {
		return resultCode;
	}

	public void setResultCode(byte resultCode) {
		this.resultCode = resultCode;
	}

	public List<FlowInfo> getFlowList() {
		return flowList;
	}

	public void setFlowList(List<FlowInfo> flowList) {
		this.flowList = flowList;
	}
}

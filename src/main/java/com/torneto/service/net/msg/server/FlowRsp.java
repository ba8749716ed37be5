/*
 * Flow reply: a result code at order 1, then a list of FlowInfo at order 2. ElementTypeAnnotation
 * records FlowInfo as the element class, which the generic type alone does not keep at run time.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.ElementTypeAnnotation;
import com.torneto.service.service.flow.FlowInfo;

import java.util.List;

public class FlowRsp extends ServerResponseMessage {
	
	@DefinitionOrder(order = 1)
	private byte resultCode;
	
	@DefinitionOrder(order = 2)
	@ElementTypeAnnotation(type = FlowInfo.class)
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

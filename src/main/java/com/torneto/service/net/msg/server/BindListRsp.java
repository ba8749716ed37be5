/*
 * Response carrying a single BindList at DefinitionOrder 1; setList stores the reference it is
 * given.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.type.BindList;
import com.torneto.service.net.util.DefinitionOrder;

public class BindListRsp extends ServerResponseMessage {
	
	@DefinitionOrder(order = 1)
	private BindList list;

	public BindList getList() {
		return list;
	}

	public void setList(BindList List) {
		this.list = List;
	}

}

/*
 * Bind-info reply holding a JSON text and its length as two separate ordered fields.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

public class QueryBindInfoRsp extends ServerResponseMessage {

	/**
	 * Nothing ties this to jsonContent; setting one leaves the other unchanged.
	 */
	@DefinitionOrder(order = 1)
	private long jsonLen;

	@DefinitionOrder(order = 2)
	@VarStringAnnotation(length = -1)
	private String jsonContent;

	public String getJsonContent() {
		return jsonContent;
	}

	public void setJsonContent(String jsonContent) {
		this.jsonContent = jsonContent;
	}

	public long getJsonLen() {
		return jsonLen;
	}

	public void setJsonLen(long jsonLen) {
		this.jsonLen = jsonLen;
	}
}

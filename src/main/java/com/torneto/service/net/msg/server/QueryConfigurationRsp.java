/*
 * Configuration reply with an int length followed by a JSON string. The setters keep the two
 * independent, so callers must set both.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

public class QueryConfigurationRsp extends ServerResponseMessage {

	@DefinitionOrder(order = 1)
	private int jsonLength;
	
	/**
	 * Its VarStringAnnotation length is -1 rather than a fixed size.
	 */
	@DefinitionOrder(order = 2)
	@VarStringAnnotation(length = -1)
	private String json;
	
	public int getJsonLength() {
		return jsonLength;
	}

	public void setJsonLength(int jsonLength) {
		this.jsonLength = jsonLength;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

}

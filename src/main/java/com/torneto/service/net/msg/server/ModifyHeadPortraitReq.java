/*
 * Request carrying a new head portrait as a single Jpeg field, which the accessors store and
 * return by reference.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.type.Jpeg;
import com.torneto.service.net.util.DefinitionOrder;

public class ModifyHeadPortraitReq extends ServerRequestMessage {
	@DefinitionOrder(order = 1)
	private Jpeg jpeg;

	public void setJpeg(Jpeg jpeg) {
		this.jpeg = jpeg;
	}

	public Jpeg getJpeg() {
		return this.jpeg;
	}
	
}

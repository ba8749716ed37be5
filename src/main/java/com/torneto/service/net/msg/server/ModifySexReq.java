/*
 * Request carrying the user's new sex as one byte; the accessors store it without checking its
 * range.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;

public class ModifySexReq extends ServerRequestMessage {

	@DefinitionOrder(order = 1)
	private byte sex;
	
	
	public void setSex(byte sex) {
		this.sex = sex;
	}

	public byte getSex() {
		return this.sex;
	}
	

}

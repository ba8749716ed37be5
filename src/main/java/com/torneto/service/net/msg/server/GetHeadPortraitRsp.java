/*
 * Response carrying one Jpeg value at order 1, stored and returned by reference.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.type.Jpeg;
import com.torneto.service.net.util.DefinitionOrder;

public class GetHeadPortraitRsp extends ServerResponseMessage {
	
	@DefinitionOrder(order = 1)
	private Jpeg jpeg;

	public Jpeg getJpeg() {
		return jpeg;
	}

	public void setJpeg(Jpeg jpeg) {
		this.jpeg = jpeg;
	}

}

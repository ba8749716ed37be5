/*
 * Wraps a head-portrait change request; setHeadPortrait places the given Jpeg in it, and the
 * caller takes the request from getModifyReq.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.ModifyHeadPortraitReq;
import com.torneto.service.net.type.Jpeg;
import com.torneto.service.service.ServiceParam;

public class ModifyHeadPortraitParam extends ServiceParam {
	private ModifyHeadPortraitReq modifyReq =
		new ModifyHeadPortraitReq();

	public ModifyHeadPortraitReq getModifyReq() {
		return modifyReq;
	}
	
	public void setHeadPortrait(Jpeg jpeg) {
		modifyReq.setJpeg(jpeg);
	}
}

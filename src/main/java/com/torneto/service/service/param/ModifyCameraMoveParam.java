/*
 * Wraps a camera-move request; setDegree copies the long degree into it unchanged, with no range
 * check, before getReq hands it on.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.term.ModifyCameraMoveReq;
import com.torneto.service.service.ServiceParam;

public class ModifyCameraMoveParam extends ServiceParam {
	private ModifyCameraMoveReq req = new ModifyCameraMoveReq();

	public ModifyCameraMoveReq getReq() {
		return req;
	}
	
	public void setDegree(long degree) {
		req.setCameraMoveDegree(degree);
	}
}

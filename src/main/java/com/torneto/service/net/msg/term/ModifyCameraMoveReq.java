/*
 * Sent by the phone to turn the camera by a signed angle: positive values turn it clockwise and
 * negative values counter-clockwise.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 此消息是从手机端发出。转动摄像机命令
 *
 */
public class ModifyCameraMoveReq extends P2PRequestMessage {
	
	/**
	 *转动角
	正度：顺时针方向
	负度：逆时针方向
	 */
	@DefinitionOrder(order = 1)
	private long cameraMoveDegree;


	/**
	 * The long keeps the sign, so -30 means 30 degrees counter-clockwise; no range is checked.
	 */
	public void setCameraMoveDegree(long cameraMoveDegree) {
		this.cameraMoveDegree = cameraMoveDegree;
	}

	public long getCameraMoveDegree() {
		return cameraMoveDegree;
	}
	
	
}

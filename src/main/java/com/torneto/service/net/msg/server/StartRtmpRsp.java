/*
 * Response carrying a result byte followed by an RTMP URL string. The DefinitionOrder numbers put
 * the result first and the URL second, and the URL is annotated with length 200.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

public class StartRtmpRsp extends ServerResponseMessage {

	@DefinitionOrder(order = 1)
	private byte resultCode;
	@DefinitionOrder(order = 2)
	@VarStringAnnotation(length = 200)
	private String rtmpUrl;

	public byte getResultCode() {
		return resultCode;
	}

	public void setResultCode(byte resultCode) {
		this.resultCode = resultCode;
	}

	public String getRtmpUrl() {
		return rtmpUrl;
	}

	public void setRtmpUrl(String rtmpUrl) {
		this.rtmpUrl = rtmpUrl;
	}

}

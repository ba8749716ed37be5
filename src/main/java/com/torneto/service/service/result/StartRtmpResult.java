package com.torneto.service.service.result;

import com.torneto.service.service.ServerMessageResult;

public class StartRtmpResult extends ServerMessageResult {

	/**
	 * -1 until setResult is called.
	 */
	private byte result = -1;
	private String rtmpUrl;

	@Override
	public byte getResult() {
		return result;
	}

	@Override
	public void setResult(byte result) {
		this.result = result;
	}

	public String getRtmpUrl() {
		return rtmpUrl;
	}

	public void setRtmpUrl(String rtmpUrl) {
		this.rtmpUrl = rtmpUrl;
	}
}

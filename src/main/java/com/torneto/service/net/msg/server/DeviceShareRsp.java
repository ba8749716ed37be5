/*
 * Share response whose one-byte result starts at -1 until setResult stores a value.
 */
package com.torneto.service.net.msg.server;

/**
 * 分享响应
 *
 */
public class DeviceShareRsp extends ServerResponseMessage {

	private byte result = -1;
	
	public byte getResult() {
		return result;
	}
	
	public void setResult(byte result) {
		this.result = result;
	}

}

/*
 * Offline-message removal reply whose result byte is RET_OK 0 or RET_FAIL 1, defaulting to 0.
 */
package com.torneto.service.net.msg.server;

public class RemoveOfflineMessageRsp extends ServerResponseMessage {
	public static final byte RET_OK = 0; // 删除离线消息成功
	public static final byte RET_FAIL = 1; // 删除离线消息失败
	private byte result;
	
	public void setResult(byte result) {
		this.result = result;
	}
	
	public byte getResult() {
		return this.result;
	}
}

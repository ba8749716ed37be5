/*
 * Keeps its own result byte and overrides getResult to return it, so the value is -1 until
 * setResult is called; the constants name the expected values.
 */
package com.torneto.service.service.result;

import com.torneto.service.service.ServerMessageResult;

public class ChangeBindTelResult extends ServerMessageResult {

	//返回给手机的错误码 0：成功，1：系统错误，2：号码非法
	public static final int SUCCESS = 0;
	public static final int CODE_ERROR = 1;
	public static final int CODE_INVALID = 2;

	private byte result = -1;

	@Override
	public byte getResult() {
		return result;
	}

	@Override
	public void setResult(byte result) {
		this.result = result;
	}
}

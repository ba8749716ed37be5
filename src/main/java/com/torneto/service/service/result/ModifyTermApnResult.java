/*
 * Keeps its own result byte, -1 until setResult is called, and getResult returns it.
 */
package com.torneto.service.service.result;

import com.torneto.service.service.ServiceResult;

public class ModifyTermApnResult extends ServiceResult {
	private byte result = -1;

	public byte getResult() {
		return result;
	}

	public void setResult(byte result){
		this.result = result;
	}
}

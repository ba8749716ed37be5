/*
 * Keeps its own byte result, overriding the ServiceResult accessors, and reports -1 until
 * setResult stores a value.
 */
package com.torneto.service.service.result;

import com.torneto.service.service.ServiceResult;

public class TransformVideoResult extends ServiceResult {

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

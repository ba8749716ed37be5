/*
 * Overrides the TermMessageResult result accessors with its own byte field, which starts at 0
 * rather than -1.
 */
package com.torneto.service.service.result;

import com.torneto.service.service.TermMessageResult;

public class UpgradeTermResult extends TermMessageResult {

	private byte result;
	
	@Override
	public byte getResult() {
		return result;
	}

	@Override
	public void setResult(byte result) {
		this.result= result;
	}


}

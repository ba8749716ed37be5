/*
 * Adds terminal and MCU version numbers to TermMessageResult; both read 0 until the setters are
 * called.
 */
package com.torneto.service.service.result;

import com.torneto.service.service.TermMessageResult;

public class QueryFirmwareResult extends TermMessageResult {
	
	private int termVersion;
	private int mcuVersion;

	public int getTermVersion() {
		return termVersion;
	}

	public void setTermVersion(int termVersion) {
		this.termVersion = termVersion;
	}

	public int getMcuVersion() {
		return mcuVersion;
	}

	public void setMcuVersion(int mcuVersion) {
		this.mcuVersion = mcuVersion;
	}
	
	
}

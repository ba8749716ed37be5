/*
 * Holds a code string and MessageBoxData, both null until set. code is a separate field, not tied
 * to the inherited getResult.
 */
package com.torneto.service.service.result;

import com.torneto.service.service.ServerMessageResult;
import com.torneto.service.service.data.MessageBoxData;

public class SearchMessageBoxResult extends ServerMessageResult {
	private String code;
	private MessageBoxData messageBoxData;
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public MessageBoxData getMessageBoxData() {
		return messageBoxData;
	}
	public void setMessageBoxData(MessageBoxData messageBoxData) {
		this.messageBoxData = messageBoxData;
	}
}

/*
 * Holds a code string and UnreadMessageData, both null until their setters run. code is a separate
 * field, not tied to the inherited getResult.
 */
package com.torneto.service.service.result;

import com.torneto.service.service.ServerMessageResult;
import com.torneto.service.service.data.UnreadMessageData;

public class SearchUnreadResult extends ServerMessageResult {
	private String code;
	private UnreadMessageData unreadMessageData;
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public UnreadMessageData getUnreadMessageData() {
		return unreadMessageData;
	}
	public void setUnreadMessageData(UnreadMessageData unreadMessageData) {
		this.unreadMessageData = unreadMessageData;
	}
}

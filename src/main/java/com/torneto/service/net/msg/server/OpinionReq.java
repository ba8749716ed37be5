/*
 * Feedback request with a type byte, a contact phone and free-text content, ranked 1 to 3 by
 * DefinitionOrder.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

public class OpinionReq extends ServerRequestMessage {
	/**
	 * Starts at 1 rather than 0, so a request built without calling setOpinionType still carries
	 * type 1.
	 */
	@DefinitionOrder(order = 1)
	private byte opinionType = 1;

	@DefinitionOrder(order = 2)
	@VarStringAnnotation(length = 12)
	private String opinionPhone;

	/**
	 * Its declared length of 512 is far larger than the 12 declared for the phone.
	 */
	@DefinitionOrder(order = 3)
	@VarStringAnnotation(length = 512)
	private String opinionContent;

	public byte getOpinionType() {
		return opinionType;
	}

	public void setOpinionType(byte opinionType) {
		this.opinionType = opinionType;
	}

	public String getOpinionPhone() {
		return opinionPhone;
	}

	public void setOpinionPhone(String opinionPhone) {
		this.opinionPhone = opinionPhone;
	}

	public String getOpinionContent() {
		return opinionContent;
	}

	public void setOpinionContent(String opinionContent) {
		this.opinionContent = opinionContent;
	}
}

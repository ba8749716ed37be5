/*
 * Collects a feedback submission of phone, content and type. Each setter and getter goes straight
 * to the wrapped OpinionReq, so the request is the only copy of the values and reflects them as
 * soon as they are set.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.OpinionReq;
import com.torneto.service.service.ServiceParam;

public class OpinionParam extends ServiceParam {
	private OpinionReq req = new OpinionReq();
	
	public void setOpinionPhone(String phone) {
		req.setOpinionPhone(phone);	}
	
	public String getOpinionPhone() {
		return req.getOpinionPhone();
	}
	
	public void setOpinionContent(String content) {
		req.setOpinionContent(content);
	}
	
	public String getOpinionContent() {
		return req.getOpinionContent();
	}
	
	public void setOpinionType(byte type) {
		req.setOpinionType(type);
	}
	
	public byte getOpinionType() {
		return req.getOpinionType();
	}
	

	public OpinionReq getReq() {
		return req;
	}
}

/*
 * Once a QuerySIMAccessCodeRsp is set, the result is its code plus 20, so 0 becomes RET_OK and 1
 * becomes RET_FAIL. Without it, ServerMessageResult supplies the result and description.
 */
package com.torneto.service.service.result;

import com.torneto.service.net.msg.server.QuerySIMAccessCodeRsp;
import com.torneto.service.service.ServerMessageResult;

public class QuerySIMAccessCodeResult extends ServerMessageResult {
	
	public final static byte RET_OK = 20;
	public final static byte RET_FAIL = 21;
	
	private QuerySIMAccessCodeRsp querySIMAccessCodeRsp = null;
	
	public void setQuerySIMAccessCodeRsp(QuerySIMAccessCodeRsp querySIMAccessCodeRsp) {
		this.querySIMAccessCodeRsp = querySIMAccessCodeRsp;
	}
	
	/**
	 * Returns the access code only when the shifted result equals RET_OK, meaning rsp code 0. Any
	 * other result gives null.
	 */
	public String getAccessCode() {
		if (getResult() == RET_OK) {
			return querySIMAccessCodeRsp.getAccessCode();
		}
		return null;
	}

	@Override
	public byte getResult() {
		return querySIMAccessCodeRsp != null ? (byte)(querySIMAccessCodeRsp.getResult() + 20) : super.getResult();
	}
	
	@Override
	public String getResultDescription() {
		String des = "undefine"; 
		switch (getResult()) {
		case RET_OK:
			des = "ok";
			break;
		case RET_FAIL:
			des = "fail";
			break;
		default:
			des = super.getResultDescription();
			break;
		}
		return des;
	}
}

/*
 * Once a Query808DevNumRsp is set, the result is its code plus 20, so 0 becomes RET_OK and 1
 * becomes RET_FAIL. Without it, ServerMessageResult supplies the result and description.
 */
package com.torneto.service.service.result;

import com.torneto.service.net.msg.server.Query808DevNumRsp;
import com.torneto.service.service.ServerMessageResult;

public class Query808DevNumResult extends ServerMessageResult {

	public final static byte RET_OK = 20;
	public final static byte RET_FAIL = 21;
	
	private Query808DevNumRsp query808DevNumRsp = null;
	
	public void setQuery808DevNumRsp(Query808DevNumRsp query808DevNumRsp) {
		this.query808DevNumRsp = query808DevNumRsp;
	}
	
	/**
	 * Returns the device number only when the shifted result equals RET_OK, meaning rsp code 0.
	 * Any other result gives null.
	 */
	public String get808DevNum() {
		if (getResult() == RET_OK) {
			return query808DevNumRsp.getDevNum();
		}
		return null;
	}
	
	@Override
	public byte getResult() {
		return query808DevNumRsp != null ? (byte)(query808DevNumRsp.getResult() + 20) : super.getResult();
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

/*
 * Wraps a bind-terminal response and shifts its raw result by RET_OK, so the constants below are
 * the shifted codes. Without a response, it falls back to the base class result and description.
 */
package com.torneto.service.service.result;

import com.torneto.service.net.msg.server.BindTermRsp;
import com.torneto.service.service.ServerMessageResult;

public class BindTermResult extends ServerMessageResult {
	
	/** 终端不存在 */
	public static final byte RET_NOT_EXIST = 21;
	/** 马达终端不属于手机用户所在用户组 */
	public static final byte RET_NOT_SAME_GROUP = 22;
	
	/** 已经被你绑上 */
	public static final byte RET_ALREADY_BIND_BY_YOU = 30;
	/** 已经被他绑上 */
	public static final byte RET_ALREADY_BIND_BY_OTHER = 31;

	/** 未绑定 */
	public static final int RET_NOT_BIND_BY_YOU = 40;

	public static final byte RET_OK = 20;
	
	private BindTermRsp bindTermRsp;
	
	public BindTermResult() {
		
	}

	public void setBindTermRsp(BindTermRsp bindTermRsp) {
		this.bindTermRsp = bindTermRsp;
	}
	
	@Override
	public byte getResult() {
		// Example: a raw 0 gives 20 (ok), 1 gives 21, 2 gives 22, 10 gives 30, 11 gives 31 and 20
		// gives 40; the sum is narrowed to byte.
		return bindTermRsp != null ? (byte) (bindTermRsp.getResult() + RET_OK) : super.getResult();
	}
	
	public String getUid() {
		return bindTermRsp.getUid();
	}
	
	@Override
	public String getResultDescription() {
		String desc;
		if (bindTermRsp != null) {
			// Switches on the shifted value, so any raw result outside the listed ones reads as
			// undefine.
			switch (getResult()) {
				case RET_OK:
					desc = "ok";
					break;
				case RET_NOT_EXIST:
					desc = "not exist";
					break;
				case RET_NOT_SAME_GROUP:
					desc = "not same group";
					break;
				case RET_ALREADY_BIND_BY_YOU:
					desc = "already bind by you";
					break;
				case RET_ALREADY_BIND_BY_OTHER:
					desc = "already bind by other" ;
					break;
				case RET_NOT_BIND_BY_YOU:
					desc = "not bind by you";
					break;
				default:
					desc = "undefine";
					break;
			}
		} else {
			desc = super.getResultDescription();
		}
		return desc;
	}
	
	@Override
	public String toString() {
		// The uid is added only for RET_OK, when it is read from the response.
		return getResult() == RET_OK
				? String.format("%s: ret=%s, uid=%s", getClass(), getResultDescription(), getUid())
				: String.format("%s: ret=%s", getClass(), getResultDescription());
	}
	
}

/*
 * Turns the numeric result code of a terminal wake request into English text, one phrase for each
 * of the five codes defined here.
 */
package com.torneto.service.service.result;

import com.torneto.service.service.ServiceResult;

public class WakeTermResult extends ServiceResult {

	public static final byte RET_OK = 0;
	public static final byte RET_TERM_NO_RSP = 1;// 终端未响应
	public static final byte RET_TERM_ALREADY_AWAKE = 2;// 终端已处于唤醒状态
	public static final byte RET_WAIT_NEW_STATE_TIMEOUT = 10;// 等待查询到新状态超时
	public static final byte RET_FAIL = 11;

	@Override
	public String getResultDescription() {

		String result;
		switch (getResult()) {
		case RET_OK:
			result = "wake succeed";
			break;
		case RET_TERM_NO_RSP:
			result = "terminal not response";
			break;
		case RET_TERM_ALREADY_AWAKE:
			result = "terminal already awake";
			break;
		case RET_WAIT_NEW_STATE_TIMEOUT:
			result = "wait new state timeout";
			break;
		case RET_FAIL:
			result = "wake fail";
			break;
		default:
			// Any other code, for example 3 or 12, gets the superclass description instead.
			result = super.getResultDescription();
			break;
		}
		return result;

	}
}

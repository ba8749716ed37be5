/*
 * Sets the idle time, in minutes, before the terminal sleeps, as one byte at order 1.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 终端设置休眠时间请求
 * 该请求消息对应的终端响应消息为ModifySleepTimeRsp
 *
 */
public class ModifySleepTimeReq extends P2PRequestMessage {
	
	// 单位：分钟
	@DefinitionOrder(order = 1)
	private byte timeBeforeSleep;

	/**
	 * The byte is signed, so 200 minutes is stored as -56; read it back with & 0xFF.
	 */
	public void setTimeBeforeSleep(byte timeBeforeSleep) {
		this.timeBeforeSleep = timeBeforeSleep;
	}

	public byte getTimeBeforeSleep() {
		return timeBeforeSleep;
	}
	
	

}

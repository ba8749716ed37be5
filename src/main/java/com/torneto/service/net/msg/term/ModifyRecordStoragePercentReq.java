/*
 * Sets the share of storage given to event recordings, as a percentage in one byte.
 */
package com.torneto.service.net.msg.term;

/**
 * 终端修改视频存储百分比请求
 * 该请求消息对应的终端响应消息为ModifyRecordStoragePercentRsp
 *
 */
public class ModifyRecordStoragePercentReq extends P2PRequestMessage {

	// 事件录像所占存储百分比
	private byte eventPercent;

	/**
	 * A byte holds -128 to 127, which covers 0 to 100 without sign trouble.
	 */
	public void setEventPercent(byte eventPercent) {
		this.eventPercent = eventPercent;
	}

	public byte getEventPercent() {
		return eventPercent;
	}
}

/*
 * Sets the video recording length, in seconds, held as a long in a single field.
 */
package com.torneto.service.net.msg.term;

/**
 * 修改视频录像时长请求
 * 该请求消息对应的终端响应消息为ModifyRecordDurationRsp
 *
 */
public class ModifyRecordDurationReq extends P2PRequestMessage {
	
	//  秒
	private long duration;

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getDuration() {
		return duration;
	}
	
	
}

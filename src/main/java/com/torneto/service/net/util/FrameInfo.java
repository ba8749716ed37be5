/*
 * Holds a frame's timestamp and overdue flag through plain mutable getters and setters.
 */
package com.torneto.service.net.util;

public class FrameInfo {
	private long timeStamp;// 时间戳
	private boolean overdue;// 是否过期
	public static int SIZE = 5;

	public boolean isOverdue() {
		return overdue;
	}

	public void setOverdue(boolean overdue) {
		this.overdue = overdue;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}

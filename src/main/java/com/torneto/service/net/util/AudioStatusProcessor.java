/*
 * Declares one callback that receives whether audio is open or closed.
 */
package com.torneto.service.net.util;

/**
 * 由上层的message processor告诉通信层音频的状态（开启和关闭）
 */
public interface AudioStatusProcessor {	
	public void notifyAudioStatus(boolean isOpen);
}

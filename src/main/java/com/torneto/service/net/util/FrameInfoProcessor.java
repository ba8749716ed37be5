/*
 * Callback interface that receives one FrameInfo per process call.
 */
package com.torneto.service.net.util;

public interface FrameInfoProcessor {
	public void process(FrameInfo frame);
}

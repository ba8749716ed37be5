/*
 * Declares native echo-canceller entry points; AudioPlayer and AudioRecorder pass them
 * FRAME_SIZE-byte PCM frames.
 */
package com.torneto.service.avcodec;

public class WebRTCEchoCanceler {
	
	public static int FRAME_SIZE = 160;
	
	private int nativeObjectAddr;
	
	public native void nativeInit(int sampleRateInHz, int channleCount, int samplePerFrame);
	public native boolean nativeEchoCapture(byte[] buffer);
	public native void nativeEchoPlayback(byte[] buffer);
	public native void nativeRelease();
}

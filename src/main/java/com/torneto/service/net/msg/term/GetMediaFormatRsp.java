/*
 * Carries the terminal's answer to GetMediaFormatReq: a result code, the duration in seconds, then
 * a video block and an audio block. Each block has a flag byte followed by fields that mean
 * nothing when the format is 0. The twelve fields are ordered 1 to 12 by annotation. Unsigned
 * 4-byte values use long, and unsigned 1-byte values use byte.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 此响应消息为GetMediaFormatReq的响应消息，终端媒体格式
 *
 */
public class GetMediaFormatRsp extends P2PResponseMessage {
	
	/**
	 * Result值的含义
	 * 0x00：图像格式正确
	 * 0x01：无此文件或监视信息
	 * 0x02：监测媒体格式错误
	 */
	public static final byte EXIST = 0;

	/**
	 * EXIST and NOT_EXIST have the same values as RET_OK and RET_MEDIA_NOT_EXIST, so either pair
	 * can be compared with result.
	 */
	public static final byte NOT_EXIST = 1;
	
	public static final byte RET_OK = 0;
	public static final byte RET_MEDIA_NOT_EXIST = 1;
	/**
	 * Code 2 means the monitored media has a format error.
	 */
	public static final byte RET_MEDIA_FMT_ERROR = 2;
	
	/**
	 * Order 1; read the other fields only when this is RET_OK.
	 */
	@DefinitionOrder(order = 1)
	private byte result;
	
	// 单位:秒 
	@DefinitionOrder(order = 2)
	private long duration;
	
	/**
	 * Order 3; when it is 0, fields 4 to 7 carry nothing.
	 */
	@DefinitionOrder(order = 3)
	// 0 代表没视频
	private byte videoFlag;
	
	/**
	 * A value of 2 means H264.
	 */
	@DefinitionOrder(order = 4)
	// 2 代表H264
	private byte videoFormat;

	/**
	 * A 4-byte unsigned value is held in a long because int cannot hold 0xFFFFFFFF = 4294967295 as
	 * a positive number.
	 */
	@DefinitionOrder(order = 5)
	// integer	无符号4
	// 视频编码格式为0时无意义
	private long videoWidth;

	@DefinitionOrder(order = 6)
	// integer	无符号4
	// 视频编码格式为0时无意义
	private long videoHeight;

	/**
	 * A byte is signed in Java, so 200 fps reads back as -56; use getVideoFrame() & 0xFF to get
	 * 200.
	 */
	@DefinitionOrder(order = 7)
	// 单位fps
	// (1字节无符号数)
	// 视频编码格式为0时无意义
	private byte videoFrame;

	/**
	 * Order 8; the audio block starts here and mirrors the video flag.
	 */
	@DefinitionOrder(order = 8)
	private byte audioFlag;
	
	/**
	 * Order 9; 0 means no audio and 1 means AAC, and when it is 0 fields 10 to 12 carry nothing.
	 */
	@DefinitionOrder(order = 9)
	// (1字节无符号数)0：无，
	// 1：AAC
	// 音频格式编码为0时无意义
	private byte audioFormat;

	/**
	 * Order 10; declared as a long.
	 */
	@DefinitionOrder(order = 10)
	// 音频格式编码为0时无意义
	private long audioFrame;

	/**
	 * Order 11; read it as unsigned with & 0xFF.
	 */
	@DefinitionOrder(order = 11)
	// (1字节无符号数)
	// 音频格式编码为0时无意义
	private byte audioSamplingFormat;

	/**
	 * Order 12; also unsigned in one byte.
	 */
	@DefinitionOrder(order = 12)
	// (1字节无符号数)
	// 音频格式编码为0时无意义
	private byte audioChannel;

	public byte getVideoFlag() {
		return videoFlag;
	}

	public void setVideoFlag(byte videoFlag) {
		this.videoFlag = videoFlag;
	}

	public byte getVideoFormat() {
		return videoFormat;
	}

	public void setVideoFormat(byte videoFormat) {
		this.videoFormat = videoFormat;
	}

	public long getVideoWidth() {
		return videoWidth;
	}

	public void setVideoWidth(long videoWidth) {
		this.videoWidth = videoWidth;
	}

	public long getVideoHeight() {
		return videoHeight;
	}

	/**
	 * This setter for videoHeight has an underscore in its name, unlike the getter; callers must
	 * use this exact name.
	 */
	public void setVideo_height(long videoHeight) {
		this.videoHeight = videoHeight;
	}

	public byte getVideoFrame() {
		return videoFrame;
	}

	public void setVideoFrame(byte videoFrame) {
		this.videoFrame = videoFrame;
	}

	public byte getAudioFlag() {
		return audioFlag;
	}

	public void setAudioFlag(byte audioFlag) {
		this.audioFlag = audioFlag;
	}

	public byte getAudioFormat() {
		return audioFormat;
	}

	public void setAudioFormat(byte audioFormat) {
		this.audioFormat = audioFormat;
	}

	public long getAudioFrame() {
		return audioFrame;
	}

	public void setAudioFrame(long audioFrame) {
		this.audioFrame = audioFrame;
	}

	public byte getAudioSamplingFormat() {
		return audioSamplingFormat;
	}

	public void setAudioSamplingFormat(byte audioSamplingFormat) {
		this.audioSamplingFormat = audioSamplingFormat;
	}

	public byte getAudioChannel() {
		return audioChannel;
	}

	/**
	 * This setter for audioChannel has an underscore in its name, unlike getAudioChannel.
	 */
	public void setAudio_channel(byte audioChannel) {
		this.audioChannel = audioChannel;
	}

	public byte getResult() {
		return result;
	}

	public void setResult(byte result) {
		this.result = result;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
	

}

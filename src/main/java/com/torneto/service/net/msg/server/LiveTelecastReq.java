/*
 * Request to start or cancel a live broadcast for a phone and uid, with an audio choice. Its four
 * fields are ranked 1 to 4 by DefinitionOrder and are filled through plain accessors. Note that
 * WITH_AUDIO is 0 and WITHOUT_AUDIO is 1, the reverse of a usual yes/no flag.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

public class LiveTelecastReq extends ServerRequestMessage {

	public static final byte OPER_START_LIVE_TELECAST = 0; // 发起直播

	public static final byte OPER_CANCEL_LIVE_TELECAST = 1; // 取消直播

	/**
	 * 无音频播放
	 */
	public static final byte WITHOUT_AUDIO = 1;
	/**
	 * 带音频播放
	 */
	public static final byte WITH_AUDIO = 0;

	/**
	 * Left unset, this is 0, which is OPER_START_LIVE_TELECAST; audioOption likewise defaults to
	 * 0, which is WITH_AUDIO.
	 */
	@DefinitionOrder(order = 1)
	private byte oper;
	
	@DefinitionOrder(order = 2)
	@VarStringAnnotation(length = 12)
	private String phone;

	@DefinitionOrder(order = 3)
	@VarStringAnnotation(length = 21)
	private String uid;

	/**
	 * 音频选项
	 */
	@DefinitionOrder(order = 4)
	private byte audioOption;

	public void setOper(byte oper) {
		this.oper = oper;
	}

	public byte getOper() {
		return this.oper;
	}

	public byte getAudioOption() {
		return audioOption;
	}

	public void setAudioOption(byte audioOption) {
		this.audioOption = audioOption;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}

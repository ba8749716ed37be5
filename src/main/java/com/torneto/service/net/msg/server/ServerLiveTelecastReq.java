/*
 * Server-side live broadcast request in which oper says start or reject. It is followed by phone,
 * nick, uid and audio option, ranked 1 to 5 by DefinitionOrder. Unlike LiveTelecastReq, it adds a
 * nick field at rank 3, which pushes uid to 4 and audioOption to 5. Its oper value 1 means reject
 * rather than cancel.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

public class ServerLiveTelecastReq extends ServerRequestMessage {
	public static final byte OPER_START_LIVE_TELECAST = 0; // 发起直播

	public static final byte OPER_REJECT_LIVE_TELECAST = 1; // 拒绝直播

	/**
	 * 无音频播放
	 */
	public static final byte WITHOUT_AUDIO = 1;
	/**
	 * 带音频播放
	 */
	public static final byte WITH_AUDIO = 0;

	/**
	 * Defaults to 0, which is OPER_START_LIVE_TELECAST; audioOption likewise defaults to 0, which
	 * is WITH_AUDIO.
	 */
	@DefinitionOrder(order = 1)
	private byte oper;
	
	@DefinitionOrder(order = 2)
	@VarStringAnnotation(length = 12)
	private String phone;

	@DefinitionOrder(order = 3)
	@VarStringAnnotation(length = 41)
	private String nick;


	@DefinitionOrder(order = 4)
	@VarStringAnnotation(length = 21)
	private String uid;

	/**
	 * 音频选项
	 */
	@DefinitionOrder(order = 5)
	private byte audioOption;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public byte getAudioOption() {
		return audioOption;
	}

	public void setAudioOption(byte audioOption) {
		this.audioOption = audioOption;
	}

	public void setOper(byte oper) {
		this.oper = oper;
	}

	public byte getOper() {
		return oper;
	}
}

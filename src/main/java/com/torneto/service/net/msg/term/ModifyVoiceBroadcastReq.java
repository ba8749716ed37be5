/*
 * Sent by the phone to switch voice broadcast off (0, the terminal cannot hear the phone) or on
 * (1, it can).
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 此消息是手机端发出。修改语音广播开关
 *
 */
public class ModifyVoiceBroadcastReq extends P2PRequestMessage {
	
	/**
	 * 语音广播
	 * 0x00：关闭，终端听不到手机的声音
	 * 0x01：打开，终端可以听到手机的声音
	 */
	public static final byte VOICE_TURN_OFF = 0;
	public static final byte VOICE_TURN_ON = 1;
	
	/**
	 * Order 1; the setter stores any byte, not only the two constants.
	 */
	@DefinitionOrder(order = 1)
	private byte voiceFlag;



	public byte getVoiceFlag() {
		return voiceFlag;
	}

	public void setVoiceFlag(byte voiceFlag) {
		this.voiceFlag = voiceFlag;
	}
	
}

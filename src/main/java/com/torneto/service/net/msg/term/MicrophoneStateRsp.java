package com.torneto.service.net.msg.term;

/**
 * 此响应消息是手机收到麦克风状态改变通知后发出的响应消息
 *
 */
public class MicrophoneStateRsp extends P2PResponseMessage {
	
}

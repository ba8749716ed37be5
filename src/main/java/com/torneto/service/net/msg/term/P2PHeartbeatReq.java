package com.torneto.service.net.msg.term;

/**
 * 远程连接保活请求。
 * 发送者：手机
 * 接收者：终端
 *
 */
public class P2PHeartbeatReq extends P2PRequestMessage {
	
}

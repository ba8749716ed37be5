package com.torneto.service.net.msg.server;

/**
 * 
 * 
 * 获取离线历史消息
 *
 */
public class GetOfflineMessageReq extends ServerRequestMessage {

}

package com.torneto.service.net.msg.server;

/**
 * 服务器下发的踢下线通知.该消息是服务器发给APP的
 */
public class KickNotifyReq extends ServerRequestMessage {

}

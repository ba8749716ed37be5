package com.torneto.service.net.msg.server;

/**
 * 获取终端绑定列表
 *
 */
public class BindListReq extends ServerRequestMessage {

}

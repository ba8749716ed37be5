package com.torneto.service.net.msg.term;

/**
 * 请求终端位置
 * 该请求消息对应的终端响应消息为GetPositionRsp
 *
 */
public class GetPositionReq extends P2PRequestMessage {

}

package com.torneto.service.net.msg.term;

/**
 * 遥控器进入匹配模式请求。
 * 该请求消息对应的终端响应消息为MatchRCRsp。
 *
 */
public class MatchRCReq extends P2PRequestMessage {
}

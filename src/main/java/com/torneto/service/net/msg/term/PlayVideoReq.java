package com.torneto.service.net.msg.term;

/**
 * 回放终端视频。
 * 该请求消息对应的终端响应消息为PlayVideoRsp
 */
public class PlayVideoReq extends P2PRequestMessage {
}

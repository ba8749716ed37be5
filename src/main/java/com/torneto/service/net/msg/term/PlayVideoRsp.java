package com.torneto.service.net.msg.term;

/**
 * 回放视频（PlayVideoReq）的响应
 */
public class PlayVideoRsp extends P2PResponseMessage {
}

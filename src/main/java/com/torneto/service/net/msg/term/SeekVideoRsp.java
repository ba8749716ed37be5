package com.torneto.service.net.msg.term;

/**
 * 回放视频定位（SeekVideoReq）的响应
 */
public class SeekVideoRsp extends P2PResponseMessage {
}

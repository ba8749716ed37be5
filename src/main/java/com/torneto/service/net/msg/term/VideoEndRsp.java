package com.torneto.service.net.msg.term;

/**
 * 结束终端推流查看视频的响应
 */
public class VideoEndRsp extends P2PResponseMessage {
}

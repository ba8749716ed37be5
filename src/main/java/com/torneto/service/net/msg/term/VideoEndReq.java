package com.torneto.service.net.msg.term;

/**
 * 结束终端向用户APP推流手动查看视频。
 */
public class VideoEndReq extends P2PRequestMessage {
}

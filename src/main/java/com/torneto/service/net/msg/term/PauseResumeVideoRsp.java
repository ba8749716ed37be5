package com.torneto.service.net.msg.term;

/**
 * 暂停/继续回放视频（PauseResumeVideoReq）的响应
 */
public class PauseResumeVideoRsp extends P2PResponseMessage {
}

package com.torneto.service.net.msg.term;

/**
 * 终端检测并格式化TF卡请求。
 * 该请求消息对应的终端响应消息为FormatTFCardRsp。
 *
 */
public class FormatTFCardReq extends P2PRequestMessage {
}

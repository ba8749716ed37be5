package com.torneto.service.net.msg.term;

/**
 * 依据格式化请求请求消息FormatTFCardReq，
 * 应答消息FormatTFCardRsp，格式化结果通知的请求消息FormatTFCardNotifyReq，
 * 格式化TF卡结果通知的响应消息
 *
 */
public class FormatTFCardNotifyRsp extends P2PResponseMessage {
}

package com.torneto.service.net.msg.term;

/**
 * IC交互，格式化TF卡，请求
 */
public class TfFormatReq extends P2PRequestMessage {
}

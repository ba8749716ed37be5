package com.torneto.service.net.msg.term;

/**
 * 终端故障通知（固件），响应
 */
public class TermFaultNotifyRsp extends P2PResponseMessage {
}

package com.torneto.service.net.msg.term.assist;

/**
 * P2PAssist辅助请求基类
 */
public class P2PAssistReqeust extends P2PAssistMessage {
}

/*
 * Holds assist message ids as longs; the response id 0x80000001 is the request id 0x00000001 with
 * bit 31 set.
 */
package com.torneto.service.net.msg.term.assist;

/**
 * P2PAssist辅助消息ID
 */
public class P2PAssistMessageId {
    // 获取终端信息
    public static final long GET_TERM_INFO_REQ = 0x00000001L;
    public static final long GET_TERM_INFO_RSP = 0x80000001L;
}

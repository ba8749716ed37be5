package com.torneto.service.net.msg.term.assist;

/**
 * 通用结果
 */
public class P2PAssistCommonResult {
    /**
     * 代表成功
     */
    public static final byte OK = 0;
    /**
     * 代表失败
     */
    public static final byte FAIL = 1;
}

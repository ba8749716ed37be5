/*
 * Request with no fields of its own; getMessageId reports GET_TERM_INFO_REQ.
 */
package com.torneto.service.net.msg.term.assist;

/**
 * 获取终端信息，请求
 */
public class GetTermInfoReq extends P2PAssistReqeust {
    @Override
    public long getMessageId() {
        return P2PAssistMessageId.GET_TERM_INFO_REQ;
    }
}

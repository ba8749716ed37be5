/*
 * Base for assist responses, adding one long, rspSeqNum, numbered 1 by DefinitionOrder.
 */
package com.torneto.service.net.msg.term.assist;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * P2PAssist辅助响应基类
 */
public class P2PAssistResponse extends P2PAssistMessage {
    /**
     * 反馈的序列号(请求的序列号)
     */
    @DefinitionOrder(order = 1)
    private long rspSeqNum;

    ///////////////////////////////////////////////////////////////////////////
    // get / set
    ///////////////////////////////////////////////////////////////////////////

    public long getRspSeqNum() {
        // Returns the sequence number copied from the request; it is 0 until setRspSeqNum is
        // called.
        return rspSeqNum;
    }

    public void setRspSeqNum(long rspSeqNum) {
        this.rspSeqNum = rspSeqNum;
    }
}

package com.torneto.service.net.msg.term.assist;

import com.torneto.service.net.msg.MPlanetMessage;

/**
 * P2PAssist辅助消息基类。
 * 报文头（id、序列号、包体长度）由MessageCodec单独读写，所以这里的字段不会作为包体编码；
 * 子类只声明包体字段。
 */
public class P2PAssistMessage extends MPlanetMessage {
    /**
     * 消息ID，默认取子类getMessageId()的值，解码时由MessageCodec覆盖
     */
    private long id = getMessageId();
    /**
     * 包体长度，编码时由MessageCodec按实际包体填写
     */
    private long bodySize;

    ///////////////////////////////////////////////////////////////////////////
    // get / set
    ///////////////////////////////////////////////////////////////////////////

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBodySize() {
        return bodySize;
    }

    public void setBodySize(long bodySize) {
        this.bodySize = bodySize;
    }
}

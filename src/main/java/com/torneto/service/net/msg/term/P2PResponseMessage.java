/*
 * Base for responses; it adds a sequence number to P2PMessage.
 */
package com.torneto.service.net.msg.term;

public class P2PResponseMessage extends P2PMessage{

    /**
     * Unlike subclass fields, this field carries no DefinitionOrder annotation.
     */
    private long rspSequenceNum;

    public long getRspSequenceNum() {
        return rspSequenceNum;
    }

    public void setRspSequenceNum(long rspSequenceNum) {
        this.rspSequenceNum = rspSequenceNum;
    }
}

/*
 * Base for server responses that adds a long response sequence number, which is zero until
 * setRspSequenceNum assigns it.
 */
package com.torneto.service.net.msg.server;

/**
 * @ClassName ServerResponseMessage
 */
public class ServerResponseMessage extends ServerMessage {

    private long rspSequenceNum;


    public long getRspSequenceNum() {

        return rspSequenceNum;
    }


    public void setRspSequenceNum(long rspSequenceNum) {

        this.rspSequenceNum = rspSequenceNum;
    }
}

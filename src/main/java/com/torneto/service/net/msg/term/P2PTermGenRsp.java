/*
 * Generic response that pairs an ID with a one-byte result code from the constants below. rspId is
 * a long, like the IDs in P2PMessageID.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

public class P2PTermGenRsp extends P2PResponseMessage {
    public final static byte OK = 0x00;
    public final static byte FAIL = 0x01;
    public final static byte NO_AUTH = 0x02;
    public final static byte PARAM_ERROR = 0x03;
    public final static byte ACCEPT = 0x04;
    public final static byte NO_TF_CARD = 0x05;
    public final static byte FILE_SYSTEM_ERROR = 0x06;
    public final static byte CAMERA_ERROR = 0x07;

    @DefinitionOrder(order = 1)
    private long rspId;
    @DefinitionOrder(order = 2)
    private byte result;


    public long getRspId() {
        return rspId;
    }

    public void setRspId(long rspId) {
        this.rspId = rspId;
    }

    public byte getResult() {
        return result;
    }

    public void setResult(byte result) {
        this.result = result;
    }
}

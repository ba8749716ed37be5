/*
 * Request with one byte, oper, that selects pause or continue.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

public class PauseResumeVideoReq extends P2PRequestMessage {
    public static final byte PAUSE = 0x00;
    public static final byte CONTINUE = 0x01;

    @DefinitionOrder(order = 1)
    private byte oper;

    public void setOper(byte oper) {
        this.oper = oper;
    }

    public byte getOper() {
        return oper;
    }
}

/*
 * Wake request naming a terminal, annotated with length 21, followed by a one-byte type. The type
 * is ordered second.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * 唤醒终端
 * @ClassName WakeTermReq
 */
public class WakeTermReq extends ServerRequestMessage {

    @DefinitionOrder(order = 1)
    @VarStringAnnotation(length = 21)
    private String termName;

    /**
     * The type starts at 1, so a request built without calling setType carries 1.
     */
    @DefinitionOrder(order = 2)
    private byte type = 1;

    public String getTermName() {
        return termName;
    }

    public void setTermName(String termName) {
        this.termName = termName;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }
}

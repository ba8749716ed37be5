/*
 * Terminal state notification carrying a terminal name, a long type and a byte state. The
 * DefinitionOrder annotations fix that sequence as 1, 2, 3, and the name is annotated with length
 * 21.
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * 终端状态通知(新协议)
 *
 * @ClassName TermStateNotifyReq
 */
public class TermStateNotifyReq extends ServerRequestMessage {
    @DefinitionOrder(order = 1)
    @VarStringAnnotation(length = 21)
    private String termName;

    /**
     * The type is a long, not an int, while the state that follows is a single byte.
     */
    @DefinitionOrder(order = 2)
    private long type;

    @DefinitionOrder(order = 3)
    private byte state;

    public String getTermName() {
        return termName;
    }

    public void setTermName(String termName) {
        this.termName = termName;
    }


    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {

        this.state = state;
    }


}

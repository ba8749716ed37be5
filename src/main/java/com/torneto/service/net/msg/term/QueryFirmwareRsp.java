/*
 * Response holding two int version numbers. DefinitionOrder places termVersion first and
 * mcuVersion second.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

public class QueryFirmwareRsp extends P2PResponseMessage {
    @DefinitionOrder(order = 1)
    private int termVersion;
    @DefinitionOrder(order = 2)
    private int mcuVersion;

    public int getTermVersion() {
        return termVersion;
    }

    public void setTermVersion(int termVersion) {
        this.termVersion = termVersion;
    }

    public int getMcuVersion() {
        return mcuVersion;
    }

    public void setMcuVersion(int mcuVersion) {
        this.mcuVersion = mcuVersion;
    }
}

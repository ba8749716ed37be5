/*
 * Request carrying one long timestamp as its only field.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

public class SeekVideoReq extends P2PRequestMessage {
    @DefinitionOrder(order = 1)
    private long timeStamp;

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}

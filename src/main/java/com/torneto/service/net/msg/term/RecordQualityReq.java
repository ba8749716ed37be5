/*
 * Request carrying one quality byte, expected to be HD720 (0) or HD1080 (1).
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

public class RecordQualityReq extends P2PRequestMessage {
    public static final byte HD720 = 0x00;
    public static final byte HD1080 = 0x01;
    @DefinitionOrder(order = 1)
    byte quality;

    /**
     * Leaves quality at 0, so an instance built this way asks for HD720.
     */
    public RecordQualityReq(){}

    public RecordQualityReq(byte quality){
        this.quality = quality;
    }

    public byte getQuality() {
        return quality;
    }

    public void setQuality(byte quality) {
        this.quality = quality;
    }
}

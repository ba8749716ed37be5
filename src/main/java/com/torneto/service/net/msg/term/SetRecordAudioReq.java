/*
 * Request carrying one flag byte that chooses silent or audio recording.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

public class SetRecordAudioReq extends P2PRequestMessage {
    public static final byte AUDIO_SILENT = 0x00;
    public static final byte AUDIO_RECORD = 0x01;

    @DefinitionOrder(order = 1)
    private byte recordFlag;

    public void setRecordFlag(byte recordFlag) {
        this.recordFlag = recordFlag;
    }

    public byte getRecordFlag() {
        return recordFlag;
    }
}

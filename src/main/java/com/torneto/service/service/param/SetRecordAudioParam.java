/*
 * Wraps a terminal request that turns audio recording on or off.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.term.SetRecordAudioReq;
import com.torneto.service.service.ServiceParam;

@SuppressWarnings("javadoc")
public class SetRecordAudioParam extends ServiceParam {
    private SetRecordAudioReq req = new SetRecordAudioReq();

    public SetRecordAudioReq getReq() {
        return req;
    }

    public void setRecordAudio(boolean record) {
        // The flag is sent as a byte: true becomes 1 and false becomes 0.
        req.setRecordFlag(record ? (byte) 1 : (byte) 0);
    }
}

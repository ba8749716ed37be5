/*
 * Request holding one byte, transStatus, as its only DefinitionOrder field; it starts at 0 until
 * setTransStatus changes it.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 启动终端向用户APP推流手动查看视频。
 */
public class TransformVideoReq extends P2PRequestMessage {
    @DefinitionOrder(order = 1)
    private byte transStatus;

    public byte getTransStatus() {
        return transStatus;
    }

    public void setTransStatus(byte transStatus) {
        this.transStatus = transStatus;
    }
}
